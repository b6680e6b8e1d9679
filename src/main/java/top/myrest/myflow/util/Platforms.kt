/*
 * Exposes process-wide platform facts and plays notification sounds. The platform type and the
 * Windows system drive letter are each computed once, on first use, and the drive letter depends
 * on the platform type. playNotify loads a sound resource into an audio clip, starts it without
 * waiting, and lets a stop listener close the clip.
 */
package top.myrest.myflow.util

import cn.hutool.core.io.FileUtil
import cn.hutool.core.io.resource.ResourceUtil
import cn.hutool.system.SystemUtil
import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.NotifyState
import top.myrest.myflow.enumeration.PlatformType
import java.io.BufferedInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.LineEvent

object Platforms {
    val platformInfo: PlatformInfo = PlatformInfo()

    val currPlatform: PlatformType by lazy {
        val osInfo = SystemUtil.getOsInfo()
        // Checks run in order and the first match wins; an OS matching none gives UNKNOWN.
        when {
            osInfo.isMac -> PlatformType.MACOS
            osInfo.isWindows -> PlatformType.WINDOWS
            osInfo.isLinux -> PlatformType.LINUX
            else -> PlatformType.UNKNOWN
        }
    }

    val windowsSystemDiskName: String by lazy {
        if (currPlatform == PlatformType.WINDOWS) {
            val userHomePath = FileUtil.getUserHomePath()
            // The first character of the home path, upper-cased, so a home path of c:\Users\me
            // gives "C".
            userHomePath.substring(0, 1).uppercase()
        } else {
            ""
        }
    }

    fun playNotify(state: NotifyState) {
        // Sound plays only if the state allows a notification and the runtime setting enables
        // sound; otherwise nothing happens.
        if (state.isValidNotify() && AppInfo.runtimeProps.enableNotificationSound) {
            val clip = AudioSystem.getClip()
            val inputStream = AudioSystem.getAudioInputStream(
                BufferedInputStream(
                    ResourceUtil.getStream(state.audio)
                )
            )
            clip.open(inputStream)
            // The clip holds the data once open, and its line is closed when playback stops.
            inputStream.close()
            clip.addLineListener { if (it.type == LineEvent.Type.STOP) clip.close() }
            clip.start()
        }
    }
}
