package app.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity

object StoragePermissionChecker {

     /**
      * Returns true when no request is needed: below API 23, or when read and write are already
      * granted. Returns false after issuing a request, for unlisted contexts, or on any exception.
      */
     fun requestStoragePermissions(context: Context): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Only these activity types may request permissions. Any other context yields null
                // and a false result.
                val activity: Activity? = when (context) {
                    is DashboardActivity -> context
                    is StreamLivePlayerActivity -> context
                    is IJKLivePlayerActivity -> context
                    is BackUpActivity -> context
                    is VPNConnectActivity -> context
                    else -> null }

                if (activity != null) {

                    // Verifica se a permissão já está concedida usando ContextCompat
                    val hasReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                    // Verifica se a permissão de gravação já está concedida ou se não é necessária
                    val hasWritePermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || PlayerUtils.isWritePermissionExempt()

                    // Lista para manter as permissões não concedidas
                    val permissionList = mutableListOf<String>()

                    // Adiciona a permissão de gravação à lista se não estiver concedida nem dispensada
                    if (!hasWritePermission) {
                        // Write is requested only when it is neither granted nor exempt according
                        // to PlayerUtils.isWritePermissionExempt.
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }

                    // Adiciona a permissão de leitura à lista se não estiver concedida
                    if (!hasReadPermission) {
                        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }

                    // Verifica se a permissão list não está vazia
                    return if (permissionList.isNotEmpty()) {

                        // Solicita as permissões não concedidas ao usuário usando Activity.requestPermissions
                        activity.requestPermissions(permissionList.toTypedArray(), 200)
                        // False here means "pending". The user's answer arrives later in the
                        // activity under request code 200, so callers must check again then.
                        false
                    } else {
                        // Se todas as permissões já foram concedidas, retorna true
                        true
                    }
                } else {
                    // Se a Activity não foi encontrada, não é possível solicitar permissões
                    return false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Reached only below API 23, where permissions are granted at install time.
        return true
    }
}
