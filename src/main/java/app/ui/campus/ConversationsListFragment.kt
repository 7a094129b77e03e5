/*
 * Shows conversations in a RecyclerView, backed by ConversationsViewModel: all conversations when
 * mode is 1, favourites for any other mode. Each resume starts a load. Results arrive through
 * conversationsLiveData, whose LOADING, SUCCESS and other states drive the progress bar, the
 * adapter contents and the empty or error view. Adapter callbacks open a conversation, confirm and
 * send a delete, or toggle a favourite. Delete and favourite requests post LOADING to their
 * LiveData first and are added to the view model's compositeDisposable, so their results return
 * through the two observers set up in onViewCreated. mViewModel must be set in onAttach before any
 * of this runs.
 */
package app.ui.campus

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.content.EmptyStateFragment
import app.messages.DeleteConversationsMapper
import app.ui.adapter.ConversationAdapter2
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.ConversationMessagesActivity
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_conversations_list.*
import viewmodel.ConversationRemoveCallback
import viewmodel.ConversationsViewModel
import viewmodel.FavouriteConversationCallback
import viewmodel.ConversationsErrorCallback
import viewmodel.UnfavouriteConversationCallback

class ConversationsListFragment : EmptyStateFragment() {

    /**
     * Set in onAttach from a provider scoped to this fragment, so the same view model outlives
     * view recreation.
     */
    lateinit var mViewModel: ConversationsViewModel

    private var adapter: ConversationAdapter2? = null

    /**
     * 1 selects all conversations and uses the first member's name as title; any other value
     * selects favourites and uses the conversation's own name.
     */
    var mode = 1

    private var dialog: AlertDialog? = null

    override val layoutResId: Int get() {
        return R.layout.fragment_conversations_list
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mViewModel = ViewModelProvider(this).get(ConversationsViewModel::class.java)
        // With no arguments mode stays 1; with arguments the stored int replaces it, and anything
        // but 1 switches to favourites.
        arguments?.let { args ->
            mode = args.getInt("")
        }
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away so the confirmation dialog does not outlive the view
        // it was shown over.
        dialog?.dismiss()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Existing rows are redrawn at once; the reload's result arrives later through
        // conversationsLiveData.
        adapter?.notifyDataSetChanged()
        if (mode == 1) mViewModel.loadAllConversations()
        else mViewModel.loadFavouriteConversations()
    }

    override fun getEmptyStateView(): View {
        return recyclerCardView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callbacks read mode and mViewModel when clicked, not when the adapter is created.
        adapter = ConversationAdapter2(safeContext, object : ConversationAdapter2.ConversationListener {
            override fun onItemClick(conversation: ConversationItem) {
                // Title for the messages screen. In mode 1 it is the first member's fullName,
                // otherwise the conversation name; missing values become an empty string. Example:
                // mode 1 with members [A, B] gives A's fullName.
                val name = if (mode == 1) {
                    conversation.members?.let {
                        it.getOrNull(0)?.fullName
                    } ?: ""
                } else {
                    conversation.name ?: ""
                }
                // A conversation with no members passes -1 as the member id.
                startActivity(
                    ConversationMessagesActivity.createIntent(
                        safeContext, conversation.id,
                        conversation.members?.getOrNull(0)?.id ?: -1,
                        name
                    )
                )
            }

            override fun onDeleteClick(conversation: ConversationItem) {
                // Kept in the field so onDestroyView can dismiss it; the No button does nothing,
                // and only Yes sends the delete.
                dialog = AlertDialog.Builder(safeContext)
                    .setMessage(R.string.conversations_remove_message)
                    .setTitle(R.string.dialog_notice)
                    .setNegativeButton(R.string.no, NoOpClickListener.instance)
                    .setPositiveButton(R.string.yes) { dialog1, which ->
                        val viewModel = mViewModel
                        val conversationId = conversation.id
                        // LOADING is posted first so the list observer shows the progress bar
                        // while the request runs.
                        viewModel.conversationsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                        // Cached site info is fetched first and flat-mapped to the delete call for
                        // this conversation id. Work runs on the io scheduler and results come
                        // back on the main thread, where the remove or error callback updates the
                        // view model. The subscription is kept in the view model's disposable set.
                        val restApiHelper = viewModel.mRestApiHelper
                        // Delete request wrapped so that it is retried after re-authentication
                        viewModel.compositeDisposable.addAll(
                            Observable.create(
                                AuthRetryRequest(
                                    restApiHelper.getSiteInfoCached()
                                        .flatMap(DeleteConversationsMapper(restApiHelper, conversationId)),
                                    restApiHelper.sessionStore,
                                    restApiHelper.api
                                )
                            ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    ConversationRemoveCallback<Any>(viewModel, conversationId) as Consumer<Any>,
                                    ConversationsErrorCallback<Any>(viewModel)
                                )
                        )
                    }
                    .show()
            }

            override fun onFavouriteClick(conversation: ConversationItem) {
                val viewModel = mViewModel
                // Posts LOADING so the flag observer shows the progress bar. The current
                // isFavourite value picks unset or set, so each tap requests the opposite state.
                viewModel.flagLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                if (conversation.isFavourite) {
                    viewModel.compositeDisposable.addAll(
                        viewModel.mRestApiHelper.unsetFavouriteConversations(conversation.id)
                            .subscribe(
                                UnfavouriteConversationCallback<Any>(viewModel, conversation),
                                ConversationsErrorCallback<Any>(viewModel)
                            )
                    )
                } else {
                    viewModel.compositeDisposable.addAll(
                        viewModel.mRestApiHelper.setFavouriteConversations(conversation.id)
                            .subscribe(
                                FavouriteConversationCallback<Any>(viewModel, conversation),
                                ConversationsErrorCallback<Any>(viewModel)
                            )
                    )
                }
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(safeContext)
        recyclerView.adapter = adapter
        mViewModel.conversationsLiveData.observe(viewLifecycleOwner, object : Observer<ViewModelActionState<*>> {
            override fun onChanged(t: ViewModelActionState<*>) {
                // SUCCESS replaces the adapter's list only when the payload is non-null; a null
                // payload keeps the previous rows.
                when (t.status) {
                    LoadState.SUCCESS -> {
                        (t.data as List<ConversationItem>?)?.let { conversations ->
                            adapter?.run {
                                this.conversations = conversations
                                notifyDataSetChanged()
                            }
                        }
                        // Checked after the update, so an empty result shows the empty-state view;
                        // otherwise the list card is shown and the empty layout hidden.
                        if (adapter?.itemCount == 0) {
                            setEmptyState(
                                R.drawable.ic_empty_state_conversations,
                                R.string.conversations_empty_state_title,
                                R.string.conversations_empty_state_description
                            )
                        } else {
                            emptyStateLayout.visibility = View.GONE
                            recyclerCardView.visibility = View.VISIBLE
                        }
                        progressBar.visibility = View.GONE
                    }
                    LoadState.LOADING -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    else -> {
                        // Any other status is handled as a failure. The error view appears only
                        // when nothing is listed, so an already loaded list stays visible after a
                        // failed refresh or delete.
                        if (adapter?.itemCount == 0) {
                            showError(t.exception)
                        } else {
                            emptyStateLayout.visibility = View.GONE
                            recyclerCardView.visibility = View.VISIBLE
                        }
                        progressBar.visibility = View.GONE
                    }
                }
            }
        })
        // Favourite toggles only report status here; on success the rows are redrawn, but no list
        // is reloaded.
        mViewModel.flagLiveData.observe(viewLifecycleOwner, object : Observer<ViewModelActionState<*>> {
            override fun onChanged(t: ViewModelActionState<*>) {
                when (t.status) {
                    LoadState.SUCCESS -> {
                        adapter?.notifyDataSetChanged()
                        progressBar.visibility = View.GONE
                    }
                    LoadState.LOADING -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    else -> {
                        progressBar.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Shared do-nothing handler for the dialog's No button; the private constructor leaves the
     * companion instance as the only one.
     */
    private class NoOpClickListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {}

        companion object {
            val instance = NoOpClickListener()
        }
    }
}
