/*
 * Shows a meeting's chat: a message list fed by ChatViewModel, a text field with a send button,
 * and loading and empty-state views. The fragment observes the view model's LiveData on the view
 * lifecycle, passing messages and participants to ChatAdapter, marking incoming chat messages
 * read, and leaving the screen when the meeting metadata reports chat disabled. Sending trims the
 * typed text, hands it to the view model and clears the field. The send button is enabled only
 * while the field holds non-blank text.
 */
package net.evvotec.anymeeting.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import net.intermedia.newmeeting.R
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.data.model.chat.ChatMessage
import net.evvotec.anymeeting.ui.fragment.meeting.chat.ChatAdapter
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker
import net.evvotec.anymeeting.ui.util.extensions.navigateBack
import net.evvotec.anymeeting.ui.util.extensions.showIfTrue
import net.evvotec.anymeeting.ui.util.extensions.showToast
import net.evvotec.anymeeting.ui.viewmodel.screens.ChatViewModel

class MeetingChatFragment : BaseMeetingFragment(R.layout.fragment_meeting_chat, fullScreen = true) {

    private val viewModel: ChatViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }

    /**
     * One adapter lives as long as the fragment, so it outlasts view recreation and is attached to
     * each new RecyclerView in onViewCreated.
     */
    private val chatAdapter: ChatAdapter = ChatAdapter()

    /**
     * These are getters, not cached fields, so each access calls findViewById again, and
     * requireView throws when no view exists.
     */
    private val messagesList get() = requireView().findViewById<RecyclerView>(R.id.messagesList)
    private val progress get() = requireView().findViewById<View>(R.id.progress)
    private val emptyViewsGroup get() = requireView().findViewById<View>(R.id.emptyViewsGroup)
    private val sendButton get() = requireView().findViewById<View>(R.id.sendButton)
    private val chatEntryFieldEditText get() = requireView().findViewById<EditText>(R.id.chatEntryFieldEditText)

    // While registered, back is logged and closes the chat through navigateBack.
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            ScreenTracker.trackEvent("Mobile App - Meeting Chat - Close chat", null)

            navigateBack()
        }
    }

    override fun onResume() {
        super.onResume()
        // Bound to viewLifecycleOwner, so the dispatcher drops this callback when the view is
        // destroyed; removed first, so that each resume leaves it registered once.
        backPressedCallback.remove()
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    override fun onStart() {
        super.onStart()
        ScreenTracker.trackScreen(this, "chat")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        messagesList.adapter = chatAdapter
        // With change animations off, updated items are redrawn in place rather than cross-faded.
        messagesList.itemAnimator = DefaultItemAnimator().apply {
            supportsChangeAnimations = false
        }
        // Keeps the newest message in view when it is inserted at the top
        chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Only inserts at the top scroll. For example, one item inserted at position 0
                // scrolls to 0, while an insert at position 5 leaves the scroll position
                // unchanged.
                if (positionStart == 0) {
                    messagesList?.layoutManager?.scrollToPosition(0)
                }
            }
        })

        // The read-marking observer is a single object with no state, so the same instance is
        // registered again whenever the view is created.
        viewModel.unreadMessages.observe(viewLifecycleOwner, ChatMessageReadObserver)
        viewModel.chatMessages.observe(viewLifecycleOwner, Observer {
            chatAdapter.setItems(it)
            // The same list goes to the adapter for display and back to the view model through
            // setMessages.
            viewModel.setMessages(it)
        })
        viewModel.participants.observe(viewLifecycleOwner, Observer {
            chatAdapter.setUsers(it)
        })
        viewModel.showLoading.observe(viewLifecycleOwner, Observer {
            progress.showIfTrue(it)
        })
        viewModel.meetingMetaData.observe(viewLifecycleOwner, Observer {
            // The screen closes before the toast is shown; context is null-checked, so no toast
            // appears once the fragment is detached.
            if (!it.isChatEnabled) {
                navigateBack()
                context?.showToast(R.string.meeting_chat_disabled_security)
            }
        })
        viewModel.showEmptyViews.observe(viewLifecycleOwner, Observer {
            emptyViewsGroup.showIfTrue(it)
        })

        // Sets the starting state only; later changes come from the watcher added below.
        sendButton.isEnabled = !chatEntryFieldEditText.text.isBlank()
        sendButton.setOnClickListener {
            ScreenTracker.trackEvent("Mobile App - Meeting Chat - Tap Send Message", null)

            // Surrounding whitespace is trimmed, so "  hi " is sent as "hi". Clearing the field
            // afterwards fires the watcher, which disables the button again.
            viewModel.sendMessage(chatEntryFieldEditText.text.toString().trim())
            chatEntryFieldEditText.text.clear()
        }
        chatEntryFieldEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                sendButton?.isEnabled = !chatEntryFieldEditText?.text.isNullOrBlank()

                // This fires on every edit that leaves non-blank text, not once per tap.
                if (!chatEntryFieldEditText?.text.isNullOrBlank()) {
                    ScreenTracker.trackEvent("Mobile App - Meeting Chat - Tap Text Field", null)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    // Marks incoming chat messages as read while the chat is shown
    private object ChatMessageReadObserver : Observer<List<Resource<ChatMessage>>> {

        /**
         * Only entries of type CHAT_MESSAGE are marked read; entries of any other type are left
         * unchanged.
         */
        override fun onChanged(resources: List<Resource<ChatMessage>>) {
            for (resource in resources) {
                if (resource.data.type == ChatMessage.Type.CHAT_MESSAGE) {
                    resource.markRead(true)
                }
            }
        }
    }
}
