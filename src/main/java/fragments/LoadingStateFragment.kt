/*
 * Observes loading once per fragment, from onCreate, with a SwitchingObserver of kind 8; updates
 * arrive only while the fragment is started.
 */
package fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.inject.SwitchingObserver

/**
 * Shows the shared progress dialog while loading holds true.
 */
class LoadingStateFragment : Fragment() {

    val loading = MutableLiveData<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loading.observe(this, SwitchingObserver(this, 8))
    }
}
