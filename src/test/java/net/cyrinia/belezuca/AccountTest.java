/*
 * Runs the account flows end to end under Robolectric against a StubServer started once for the
 * whole class, so server state carries over from test to test and each new account gets a fresh
 * e-mail from seq and System.nanoTime. Each test builds the activities itself: an activity started
 * by another is only recorded by its shadow, so the test builds it from the recorded intent and
 * hands its result back with receiveResult. Assertions then check both the screen and what the
 * stub server stored for the user.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.location.LocationClient;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.LoginRequest;
import net.cyrinia.belezuca.api.SignUpRequest;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.data.AcceptedTermsFacebookIdsStore;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.stubserver.User;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.ChangePasswordActivity;
import net.cyrinia.belezuca.ui.DisclaimerWebViewActivity;
import net.cyrinia.belezuca.ui.LoginActivity;
import net.cyrinia.belezuca.ui.LoginOptionsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.PhoneNumberValidationActivity;
import net.cyrinia.belezuca.ui.ProfileFragment;
import net.cyrinia.belezuca.ui.ResetPasswordActivity;
import net.cyrinia.belezuca.ui.SignupActivity;
import net.cyrinia.belezuca.ui.TransactionsActivity;
import net.cyrinia.belezuca.ui.UserBlockedActivity;
import net.cyrinia.belezuca.ui.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: sign up, log in and out, Facebook login, profile tab, passwords, phone, blocked user. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Incremented for every generated e-mail; together with System.nanoTime it keeps addresses
     * unique on the shared server.
     */
    private static int seq;

    @BeforeClass
    public static void startServer() {
        // Started once in @BeforeClass, so its users and tokens live for every test of the class.
        StubServer.start();
    }

    @Before
    public void skipIntro() {
        // Marked before each test so every activity built starts with the intro already seen.
        UserPreferences.setIntroShown(RuntimeEnvironment.getApplication(), true);
    }

    /** The start story: sign up from the profile tab, log out in the settings, log in again. */
    @Test
    public void newUserSignsUpLogsOutAndLogsInAgain() throws Exception {
        // a domain with a digit and a hyphen is a valid address
        String email = "nova" + (++seq) + System.nanoTime() + "@loja-2.belezuca.example";
        // No login is done earlier in this test, so the profile tab starts logged out with its
        // sign up button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ProfileFragment profile = profileOf(main);
        profile.getView().findViewById(R.id.sign_up_button).performClick();

        // The sign up button starts SignupActivity for a result; the shadow hands back that intent
        // so the form can be built from it.
        ShadowActivity.IntentForResult signupStart = shadowOf(main).getNextStartedActivityForResult();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupStart.intent).setup().get();
        type(signup, R.id.account_firstname, "Ana");
        type(signup, R.id.account_lastname, "Lima");
        signup.findViewById(R.id.radio_female).performClick();
        signup.findViewById(R.id.account_birthday).performClick();
        // Months are zero-based as in Calendar, so Calendar.MARCH shows as 03 in the field.
        pickDate(signup, 1992, Calendar.MARCH, 15);
        assertEquals("15/03/1992", text(signup, R.id.account_birthday));
        type(signup, R.id.account_cpf, "52998224725");
        // The CPF field formats the eleven digits as they are typed, while the server below still
        // stores the bare digits.
        assertEquals("529.982.247-25", text(signup, R.id.account_cpf));
        type(signup, R.id.account_postal_code, "01310100");
        type(signup, R.id.account_email, email);
        type(signup, R.id.account_password, "segredo9");
        choosePicture(signup);
        signup.findViewById(R.id.signup_button).performClick();
        waitFinished(signup);

        // The stub server's record of the user is checked field by field; sex is stored as a
        // single letter.
        User user = server().user(email);
        assertEquals("Ana", user.name);
        assertEquals("Lima", user.lastName);
        assertEquals("F", user.sex);
        assertEquals("52998224725", user.cpf);
        assertEquals("01310100", user.cep);
        // The server keeps the birthday as the UTC midnight of the picked day, in milliseconds.
        assertEquals(utcMidnight(1992, Calendar.MARCH, 15), user.birthDay);
        assertEquals("segredo9", user.password);
        assertTrue(user.picture, user.picture.contains("/media/pictures/"));

        // Passing SignupActivity's result back to main is what lets the profile tab show the new
        // account.
        shadowOf(main).receiveResult(signupStart.intent, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        idle();
        assertEquals("Ana Lima", text(profile.getView(), R.id.user_name));
        assertEquals(email, text(profile.getView(), R.id.user_details));
        // Right after sign up the app goes on to the phone validation screen.
        assertEquals(PhoneNumberValidationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Log out from the settings.
        shadowOf(main).clickMenuItem(R.id.main_action_settings);
        ShadowActivity.IntentForResult prefsStart = shadowOf(main).getNextStartedActivityForResult();
        final PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, prefsStart.intent).setup().get();
        // Clicking the logout preference through onPreferenceTreeClick runs its handler as a user
        // tap would; the test then waits until the preference is gone.
        prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(), prefs.findPreference("logout"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.findPreference("logout") == null;
            }
        });
        assertFalse(AuthHelper.loadSession(prefs).hasCredentials());
        // The server has forgotten the session token too, not only the device.
        assertEquals(null, server().sessionToken(email));
        // the login's store geofence is no longer registered
        assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(LocationClient.class, "registered")).isEmpty());
        prefs.finish();
        // The settings result is handed back before the profile tab's state is checked.
        shadowOf(main).receiveResult(prefsStart.intent, shadowOf(prefs).getResultCode(), null);
        idle();
        assertFalse(profile.isLoggedIn());

        // Log in with e-mail: a wrong password is refused with the server's message.
        profile.getView().findViewById(R.id.email_login_button).performClick();
        ShadowActivity.IntentForResult loginStart = shadowOf(main).getNextStartedActivityForResult();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginStart.intent).setup().get();
        type(login, R.id.emailField, email);
        type(login, R.id.passwordField, "errada1");
        login.findViewById(R.id.loginButton).performClick();
        // The wrong password shows the server's message on the login screen, which stays open for
        // a retry.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen(login).contains("E-mail ou senha incorretos.");
            }
        });
        assertFalse(login.isFinishing());

        // Only the password is retyped; type clears the field first, so the wrong one is replaced,
        // not extended.
        type(login, R.id.passwordField, "segredo9");
        login.findViewById(R.id.loginButton).performClick();
        waitFinished(login);
        shadowOf(main).receiveResult(loginStart.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
        assertTrue(profile.isLoggedIn());
        assertEquals("Ana Lima", text(profile.getView(), R.id.user_name));
        assertNotNull(server().sessionToken(email));
    }

    /** The profile tab of a logged-in user: name, e-mail, balance and the three tabs of their stuff. */
    @Test
    public void profileTabShowsTheAccount() throws Exception {
        // Logging in before MainActivity is built lets the tab load the account on its first pass.
        login("maria@belezuca.example", "segredo1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idle();
        ProfileFragment profile = profileOf(main);
        assertTrue(profile.isLoggedIn());
        String screen = screen(main);
        assertTrue(screen, screen.contains("Maria Souza"));
        assertTrue(screen, screen.contains("maria@belezuca.example"));
        // The balance is read from the server, so the expected "N pts" text follows whatever the
        // stub holds.
        assertTrue(screen, screen.contains(server().balance("maria@belezuca.example") + " pts"));
        assertTrue(screen, screen.contains(main.getString(R.string.tab_my_stuff_available)));
        assertTrue(screen, screen.contains(main.getString(R.string.tab_my_stuff_upcoming)));
        assertTrue(screen, screen.contains(main.getString(R.string.tab_my_stuff_already)));
    }

    /** Facebook login: the terms are accepted and remembered, then LoginRequest with app id 1. */
    @Test
    public void facebookLoginAcceptsTheTermsAndLogsInWithAppId1() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ProfileFragment profile = profileOf(main);
        // The Facebook button first opens the terms for a result; the login itself only goes on
        // after they are accepted.
        profile.getView().findViewById(R.id.facebook_login_button).performClick();
        idle();
        ShadowActivity.IntentForResult termsStart = shadowOf(main).getNextStartedActivityForResult();
        DisclaimerWebViewActivity terms = Robolectric.buildActivity(DisclaimerWebViewActivity.class, termsStart.intent).setup().get();
        // Opened from the Facebook login, the terms show their accept footer; opened from the
        // terms link they do not.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.disclaimer_footer).getVisibility());
        click(terms, R.string.disclaimer_accept);
        assertTrue(terms.isFinishing());
        shadowOf(main).receiveResult(termsStart.intent, shadowOf(terms).getResultCode(), null);
        waitLoggedIn(profile);

        // The acceptance is remembered for the Facebook user id, and the stub server stores the
        // login button's test token for that user.
        assertTrue(AcceptedTermsFacebookIdsStore.isAccepted(main, LoginButton.TEST_USER_ID));
        assertEquals(LoginButton.TEST_TOKEN, server().user(LoginButton.TEST_USER_ID).facebookToken);
        assertEquals(LoginButton.TEST_USER_ID, AuthHelper.loadSession(main).getUsername());
    }

    /** The login gate sends a logged-out user to the login options, then an incomplete profile to sign-up. */
    @Test
    public void loginGateAsksForLoginThenProfileThenRedirects() throws Exception {
        Intent target = new Intent(RuntimeEnvironment.getApplication(), TransactionsActivity.class);
        Intent gate = new Intent(RuntimeEnvironment.getApplication(), AssertLoggedActivity.class)
                .putExtra("redirect intent", target).putExtra("reason msg", "Entre para continuar")
                .putExtra("force complete profile", true).putExtra("force valid number", true);
        AssertLoggedActivity activity = Robolectric.buildActivity(AssertLoggedActivity.class, gate).setup().get();
        // A logged-out user is first sent to LoginOptionsActivity, carrying the gate's reason
        // message as forcedLoginMsg.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginOptionsActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("Entre para continuar", login.intent.getStringExtra("forcedLoginMsg"));

        // This account is one the gate treats as incomplete, so after login it asks for the
        // profile form in update mode.
        login("joao@belezuca.example", "segredo2");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignupActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertTrue(profile.intent.getBooleanExtra("update_account", false));

        // Switching to an account that passes the profile and number checks lets the gate start
        // the redirect intent and finish.
        login("maria@belezuca.example", "segredo1");
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_OK, null);
        assertEquals(TransactionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Updating the profile uploads the chosen picture first and sends its URL with the form. */
    @Test
    public void updateProfileWithAPicture() throws Exception {
        // A fresh account has only e-mail and password, so every field of the form below is new
        // data for the server.
        String email = newAccount("segredo7");
        login(email, "segredo7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class).putExtra("update_account", true);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        assertEquals(View.GONE, signup.findViewById(R.id.account_password).getVisibility());
        type(signup, R.id.account_firstname, "Bia");
        type(signup, R.id.account_lastname, "Reis");
        signup.findViewById(R.id.radio_male).performClick();
        // The date is set through onDateSelected instead of the picker dialog; utcMidnight gives
        // the millis of that day at UTC midnight.
        signup.onDateSelected(new java.util.Date(utcMidnight(1990, Calendar.JANUARY, 2)));
        type(signup, R.id.account_cpf, "11144477735");
        type(signup, R.id.account_postal_code, "20040020");

        choosePicture(signup);
        signup.findViewById(R.id.signup_button).performClick();
        waitFinished(signup);
        User user = server().user(email);
        assertEquals("Bia", user.name);
        assertEquals("M", user.sex);
        assertEquals("11144477735", user.cpf);
        assertEquals("20040020", user.cep);
        assertTrue(user.picture, user.picture.contains("/media/pictures/"));
        // The session keeps the same picture URL the server stored, and now records a complete
        // profile.
        assertEquals(user.picture, AuthHelper.loadSession(signup).getPicture());
        assertTrue(AuthHelper.loadSession(signup).getHasCompleteProfile());
    }

    /** Forgot password: the server keeps a reset token; its link opens the change screen without the old password. */
    @Test
    public void resetPasswordThenChangeItFromTheLink() throws Exception {
        String email = newAccount("segredo5");
        // Forgot password is reached from a login screen built on its own, with no caller.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        ShadowActivity.IntentForResult resetStart = shadowOf(login).getNextStartedActivityForResult();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetStart.intent).setup().get();
        type(reset, R.id.email_field, email);
        click(reset, R.string.reset_password_submit);
        waitFinished(reset);
        // ResetPasswordActivity returns the e-mail, which the login screen fills in when it gets
        // the result.
        shadowOf(login).receiveResult(resetStart.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals(email, text(login, R.id.emailField));

        // The deep link carries the reset token kept by the stub server as its last path segment.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belezuca://reset-password/" + server().resetToken(email)));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the link through the package manager checks that the manifest routes it to
        // ChangePasswordActivity.
        String handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(ChangePasswordActivity.class.getName(), handler);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, link).setup().get();
        assertEquals(View.GONE, change.findViewById(R.id.oldPasswordField).getVisibility());
        type(change, R.id.newPasswordField, "novinha1");
        type(change, R.id.confirmPasswordField, "novinha1");
        click(change, R.string.change_password_submit);
        waitFinished(change);
        assertEquals("novinha1", server().user(email).password);
        // After the change the app opens MainActivity with the user logged in under the reset
        // e-mail.
        assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, AuthHelper.loadSession(change).getUsername());

        // a link without a token opens the screen that asks for the old password
        ChangePasswordActivity plain = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("belezuca://reset-password"))).setup().get();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.oldPasswordField).getVisibility());
    }

    /** A normal change checks the old password on the server and shows its message. */
    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        String email = newAccount("segredo6");
        login(email, "segredo6");
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent()).setup().get();
        // A wrong old password is checked by the server, whose message the test waits for on
        // screen.
        type(change, R.id.oldPasswordField, "outra11");
        type(change, R.id.newPasswordField, "trocada1");
        type(change, R.id.confirmPasswordField, "trocada1");
        click(change, R.string.change_password_submit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen(change).contains("A senha atual está incorreta.");
            }
        });
        // The new and confirm fields keep their values, so only the old password is retyped before
        // resubmitting.
        type(change, R.id.oldPasswordField, "segredo6");
        click(change, R.string.change_password_submit);
        waitFinished(change);
        assertEquals("trocada1", server().user(email).password);
    }

    /** Phone validation: the number, then the code the server sent by SMS. */
    @Test
    public void phoneIsValidatedInTwoSteps() throws Exception {
        String email = newAccount("segredo4");
        login(email, "segredo4");
        PhoneNumberValidationActivity phone = Robolectric.buildActivity(PhoneNumberValidationActivity.class, new Intent()).setup().get();
        type(phone, R.id.input, "11912345678");
        // The phone field formats the eleven digits with the area code in parentheses and a
        // hyphen.
        assertEquals("(11) 91234-5678", text(phone, R.id.input));
        click(phone, R.string.ok);
        // OK starts a second PhoneNumberValidationActivity for the code; its start is polled for,
        // since it may not have happened yet when the click returns.
        ShadowActivity.IntentForResult codeStart = waitStartedForResult(phone);
        final PhoneNumberValidationActivity code = Robolectric.buildActivity(PhoneNumberValidationActivity.class, codeStart.intent).setup().get();
        // Picks a code that differs from the server's, "1111" when the sent code is "0000" and
        // "0000" otherwise, so the first try is always wrong.
        type(code, R.id.input, "0000".equals(server().phoneCode(email)) ? "1111" : "0000");
        click(code, R.string.ok);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen(code).contains("Código de validação incorreto.");
            }
        });
        type(code, R.id.input, server().phoneCode(email));
        click(code, R.string.ok);
        waitFinished(code);
        // Handing the code screen's result back makes the number screen finish with RESULT_OK.
        shadowOf(phone).receiveResult(codeStart.intent, shadowOf(code).getResultCode(), null);
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // Server and local session both record the validated number.
        assertTrue(server().user(email).hasValidPhoneNumber);
        assertEquals("11912345678", server().user(email).phoneNumber);
        assertTrue(AuthHelper.loadSession(phone).getHasValidPhoneNumber());
    }

    /** A blocked user's login answers 401, which opens the blocked-user screen. */
    @Test
    public void blockedUserLoginOpensTheBlockedScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.emailField, "bloqueado@belezuca.example");
        type(login, R.id.passwordField, "segredo3");
        login.findViewById(R.id.loginButton).performClick();
        // Polls up to 200 times, 50 ms apart, idling the main looper each round; the start is read
        // from the application's shadow rather than the login activity's.
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(UserBlockedActivity.class.getName(), started.getComponent().getClassName());
        UserBlockedActivity blocked = Robolectric.buildActivity(UserBlockedActivity.class, started).setup().get();
        // The refused login leaves no credentials in the session.
        assertFalse(AuthHelper.loadSession(login).hasCredentials());
        assertNotNull(blocked.findViewById(android.R.id.content));
    }

    /** A session refused on the profile tab's load opens the blocked-user screen; the tab lives on. */
    @Test
    public void profileTabOfAUserBlockedSinceLoginOpensTheBlockedScreen() throws Exception {
        String email = newAccount("segredo5");
        login(email, "segredo5");
        // Flagged blocked on the server after login, so the session is refused only when the
        // profile tab loads.
        server().user(email).blocked = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", MainActivity.TAB_PROFILE)).setup().get();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            idle();
            started = shadowOf(main).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(UserBlockedActivity.class.getName(), started.getComponent().getClassName());
        // The blocked screen opens over main, which keeps running.
        assertFalse(main.isFinishing());
    }

    /** The terms link of the logged-out profile tab opens the terms, with no accept footer. */
    @Test
    public void termsLinkOpensTheDisclaimer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The terms link is found by its text on the logged-out profile tab.
        click(main, R.string.terms_link_text);
        Intent started = shadowOf(main).getNextStartedActivity();
        DisclaimerWebViewActivity terms = Robolectric.buildActivity(DisclaimerWebViewActivity.class, started).setup().get();
        assertEquals(View.GONE, terms.findViewById(R.id.disclaimer_footer).getVisibility());
        WebView web = (WebView) terms.findViewById(R.id.disclaimer_webview);
        // The terms page is a bundled asset read by the WebView.
        assertEquals("file:///android_asset/termos.html", shadowOf(web).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------------------------------

    /** A new account made on the server, with only e-mail and password. */
    private static String newAccount(String password) {
        // Unique e-mail as in the sign up test; the request is executed directly, with every
        // optional profile field null.
        String email = "conta" + (++seq) + System.nanoTime() + "@belezuca.example";
        AuthResponse r = (AuthResponse) new SignUpRequest(RuntimeEnvironment.getApplication(), email, password,
                null, null, null, null, null, null, null).execute();
        assertEquals(200, r.getStatus().getStatusCode());
        return email;
    }

    private static long utcMidnight(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear resets every field, hour and milliseconds included, so only the date set below
        // counts; (1990, Calendar.JANUARY, 2) gives that day's 00:00 UTC in millis.
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    /** Picks the date in the date picker the birthday field opened, as a user would. */
    private static void pickDate(SignupActivity signup, int year, int month, int day) {
        idle();
        // The birthday field shows its picker as a DialogFragment tagged datePickerFragment;
        // idling first lets that fragment be added.
        DialogFragment picker = (DialogFragment) signup.getSupportFragmentManager().findFragmentByTag("datePickerFragment");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        // Clicking the positive button delivers the date as a user confirming the dialog would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Chooses a gallery picture through the picture dialog of the form. */
    private static void choosePicture(SignupActivity signup) throws Exception {
        signup.findViewById(R.id.account_picture).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the picture chooser is the gallery choice, as the ACTION_PICK on external
        // images checked below shows.
        shadowOf(chooser).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The gallery result points at the PNG written by picture().
        shadowOf(signup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        // A fixed 200 ms pause, then idle runs whatever the result posted to the main looper.
        Thread.sleep(200);
        idle();
    }

    private static Uri picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 by 30 ARGB bitmap written as PNG in the cache dir; PNG is lossless, so the quality
        // of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void type(Activity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        // Clearing first makes a retype replace the old value instead of adding to it.
        view.setText("");
        view.append(text);
    }

    private static void click(Activity activity, int textRes) {
        // Finds the view showing that text anywhere under the decor view; the assertion message
        // names the text when it is missing.
        View view = find(activity.getWindow().getDecorView(), activity.getString(textRes), true);
        assertNotNull(activity.getString(textRes), view);
        view.performClick();
    }

    private static void waitLoggedIn(final ProfileFragment profile) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profile.isLoggedIn();
            }
        });
    }

    /**
     * Polls up to 200 rounds, 50 ms apart (about ten seconds), idling the main looper each round,
     * and fails with an AssertionError if nothing was started.
     */
    private static ShadowActivity.IntentForResult waitStartedForResult(Activity activity) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }
}
