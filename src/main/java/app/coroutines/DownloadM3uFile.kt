/*
 * Downloads M3U text via the view model's API client and passes non-empty text to loadM3u; empty
 * results and caught failures instead show an error toast and clear the loading flag.
 */
package app.coroutines

import app.ui.ToastFactory
import com.velbevel.devplayer.viewmodels.ImportViewModel
import com.xplay.p2plustv.R
import java.net.ProtocolException

suspend fun downloadM3uFile(vm: ImportViewModel) {
        try {
            val response: String? = vm.apiClient.downloadM3uFile()
            // Null and empty responses both take the error branch.
            if (!response.isNullOrEmpty()){
                vm.loadM3u(response)
            }else{
                vm.toastMaker.showErrorToast(R.string.unable_load_file)
                vm.isLoading.value = false
            }

        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // OutOfMemoryError is not an Exception, so it needs its own catch.
            ToastFactory.makeText(
                vm.toastMaker.context,
                "Low Memory",
                2000,
                1
            ).show()
            vm.isLoading.value = false

        } catch (e: ProtocolException) {
            e.printStackTrace()
            // Placed before the general catch, since ProtocolException is also an Exception.
            vm.toastMaker.showErrorToast(R.string.something_went_wrong)
            vm.isLoading.value = false

        } catch (e: Exception) {
            e.printStackTrace()
            vm.toastMaker.showErrorToast(R.string.unable_load_file)
            vm.isLoading.value = false
        }
    }
