/*
 * Groups JVM system properties under named fields, with one PlatformProperty per key. The keys
 * cover proxy hosts, ports and bypass lists for SOCKS, HTTP, HTTPS and FTP, Java runtime paths and
 * version, and operating-system name, version and architecture. They also cover the user's
 * timezone, country, language, home, name and working directory. Each field reads and caches its
 * value through PlatformProperty, so every PlatformInfo instance keeps its own cached values.
 * Setting a value on one instance changes neither the JVM property nor other instances.
 */
package top.myrest.myflow.util

class PlatformInfo {
    val socksProxyHost: PlatformProperty = PlatformProperty("socks.proxyHost")
    val httpProxyHost: PlatformProperty = PlatformProperty("http.proxyHost")
    val httpsProxyHost: PlatformProperty = PlatformProperty("https.proxyHost")
    val socksProxyPort: PlatformProperty = PlatformProperty("socks.proxyPort")
    val httpProxyPort: PlatformProperty = PlatformProperty("http.proxyPort")
    val httpsProxyPort: PlatformProperty = PlatformProperty("https.proxyPort")
    /**
     * The nonProxyHosts keys hold the hosts that bypass the proxy for that protocol.
     */
    val httpNonProxyHosts: PlatformProperty = PlatformProperty("http.nonProxyHosts")
    val socksNonProxyHosts: PlatformProperty = PlatformProperty("socks.nonProxyHosts")
    val ftpNonProxyHosts: PlatformProperty = PlatformProperty("ftp.nonProxyHosts")
    val sunBootLibraryPath: PlatformProperty = PlatformProperty("sun.boot.library.path")
    val javaHome: PlatformProperty = PlatformProperty("java.home")
    val javaIoTmpdir: PlatformProperty = PlatformProperty("java.io.tmpdir")
    val javaRuntimeVersion: PlatformProperty = PlatformProperty("java.runtime.version")
    val jvmArch: PlatformProperty = PlatformProperty("sun.cpu.isalist")
    val encoding: PlatformProperty = PlatformProperty("sun.jnu.encoding")
    val osName: PlatformProperty = PlatformProperty("os.name")
    val osVersion: PlatformProperty = PlatformProperty("os.version")
    val osArch: PlatformProperty = PlatformProperty("os.arch")
    val userTimezone: PlatformProperty = PlatformProperty("user.timezone")
    val userCountry: PlatformProperty = PlatformProperty("user.country")
    val userHome: PlatformProperty = PlatformProperty("user.home")
    val userLanguage: PlatformProperty = PlatformProperty("user.language")
    val userName: PlatformProperty = PlatformProperty("user.name")
    val userDir: PlatformProperty = PlatformProperty("user.dir")
}
