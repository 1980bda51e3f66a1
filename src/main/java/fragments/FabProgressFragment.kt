/*
 * Inflates fragment_fab_progress and hands progress values to a SwitchingObserver of kind 7.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.inject.SwitchingObserver
import com.xplay.p2plustv.R

/**
 * Shows the value posted to progress on its FabButton.
 */
class FabProgressFragment : Fragment() {

    val progress = MutableLiveData<Float>()

    /**
     * Null before the view is created and after it is destroyed.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_fab_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to viewLifecycleOwner, so a recreated view gets one fresh observer and the latest
        // value is delivered to it again.
        progress.observe(viewLifecycleOwner, SwitchingObserver(this, 7))
    }
}
