/*
 * A navigation step with no view. In onCreate it reads the hostname and the login data from its
 * arguments, passes them to the lobby view model's connect, and then pops itself off the back
 * stack.
 */
package net.evvotec.anymeeting.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import net.evvotec.anymeeting.ui.model.PendingPermission
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory
import net.evvotec.anymeeting.ui.viewmodel.lobby.LobbyViewModel
import net.intermedia.newmeeting.R

/**
 * The lobby destination, without a view of its own: it starts joining the meeting at its hostname with its login
 * data and returns to the join screen, which shows the joining and goes on to the meeting or the waiting room.
 */
class LobbyFragment : Fragment() {
    private val lobbyViewModel: LobbyViewModel by viewModels(factoryProducer = DefaultFactory.INSTANCE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // Both arguments must be present. A missing hostname fails the !! and missing login data
        // fails the cast, so onCreate throws.
        lobbyViewModel.connect(arguments.getString(getString(R.string.arg_navigation_lobby_hostname))!!,
            arguments.getSerializable(getString(R.string.arg_navigation_lobby_logindata)) as PendingPermission)
        // The pop happens in onCreate, before anything is drawn, so the back stack returns to the
        // screen below this destination.
        NavHostFragment.findNavController(this).popBackStack()
    }
}
