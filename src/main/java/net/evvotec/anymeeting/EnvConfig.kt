package net.evvotec.anymeeting

/** Where the app's services are: the stand-in server on this machine, on the port of the setting anymeeting.server.port. */
object EnvConfig {
    @JvmStatic
    val BASE_HOST: String get() = "localhost:" + System.getProperty("anymeeting.server.port", "8080")
}
