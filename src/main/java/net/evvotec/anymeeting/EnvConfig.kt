/*
 * Builds "host:port" afresh on every read, using port 8080 when the system property is unset.
 */
package net.evvotec.anymeeting

/** Server address: the current environment's host and the port of the system property meetings.server.port. */
object EnvConfig {
    @JvmStatic
    val BASE_HOST: String
        get() = "${Environment.getCurrentEnvironment().host}:${System.getProperty("meetings.server.port", "8080")}"
}
