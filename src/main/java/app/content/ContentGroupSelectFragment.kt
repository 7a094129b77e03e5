/*
 * Builds the group selection list from the "groups" item in the data of a successful status. A
 * fresh adapter and layout manager are set on the RecyclerView on each such delivery.
 */
package app.content

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.getsmarter.onlinecampus.R
import com.google.gson.Gson
import com.ixletix.online.campus.data.model.ContentGroupSelectItem
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.utils.LoadState

import app.ui.adapter.GroupSelectAdapter

import viewmodel.CourseModuleViewModel

/**
 * Shows the groups list built from the "groups" item in the activity-scoped
 * CourseModuleViewModel's statusLiveData.
 */
class ContentGroupSelectFragment : BaseFragment() {

    /**
     * Stays null if there is no activity at attach time, and then no observer is registered.
     */
    private var viewModel: CourseModuleViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            viewModel = ViewModelProvider(it).get(CourseModuleViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view lifecycle is the owner, so values arrive once it is STARTED, after its view exists.
        // That makes requireView below valid.
        viewModel?.statusLiveData?.observe(viewLifecycleOwner, Observer {
            // Only SUCCESS is handled; loading and error states leave the list as it is.
            when (it.status) {
                LoadState.SUCCESS -> {
                    (it.data as ContentOtherDataResponse).otherDataList?.forEach {
                        when(it.name) {
                            "groups" -> {
                                // Each item's value must be a JSON array of group objects, which
                                // Gson maps into ContentGroupSelectItem instances.
                                val groups = Gson().fromJson(
                                    it.value,
                                    Array<ContentGroupSelectItem>::class.java
                                )

                                val adapter = GroupSelectAdapter(
                                    groups.toList()
                                )
                                // requireView is valid here because observation is tied to the
                                // view lifecycle.
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
                                    layoutManager = LinearLayoutManager(getFragmentContext())
                                    this.adapter = adapter
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_content_group_select
    }
}
