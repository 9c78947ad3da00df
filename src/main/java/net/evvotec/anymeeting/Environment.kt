/*
 * Resolves which environment's host the app uses, from the ordinal stored in SettingsRepository.
 */
package net.evvotec.anymeeting

/** The servers the app talks to: the environment chosen in the debug settings. */
object Environment {
    /** An environment; its host is read from the system property meetings.host.NAME (lower case), else localhost. */
    enum class EnvironmentType(private val title: String) {
        PRODUCTION("Production"), STAGING("Staging");

        fun getTitle() = title

        val host: String get() = System.getProperty("meetings.host.${name.lowercase()}", "localhost")
    }

    /**
     * An ordinal outside the enum falls back to PRODUCTION; with two constants, a stored 5 gives
     * PRODUCTION, and so does the default 0.
     */
    @JvmStatic
    fun getCurrentEnvironment(): EnvironmentType =
        EnvironmentType.values().getOrElse(App.instance.settingsRepository.environment) { EnvironmentType.PRODUCTION }
}
