/*
 * Empty abstract subtype of the base activity, adding no members.
 */
package net.cyrinia.belezuca.ui;

public abstract class AuthActivity extends BaseActivity {
}
