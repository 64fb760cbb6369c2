/*
 * Holds fixed build settings: the deploy type is the constant DEFAULT, test mode always reports
 * false, and the enums list the environment and deploy options.
 */
package net.cyrinia.belezuca;

/**
 * Global application configurations.
 */
public class BelezucaConfigurations {

    /**
     * A compile-time constant, so changing the deploy type requires a rebuild.
     */
    public static final DeployType deployType = DeployType.DEFAULT;

    public enum EnvironmentType {
        STAGING,
        DEV,
        PRODUCTION,
    }

    public enum DeployType {
        DEFAULT,
        SAMSUNG,
        POSITIVO,
        CCE,
        HUAWEI,
        MOTOROLA,
        PHASER,
    }

    /**
     * Whether the test mode is enabled.
     */
    public static boolean isTestMode() {
        return false;
    }
}
