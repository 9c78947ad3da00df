/*
 * Marks each waiting-room item that carries a message to the waiting room as handled, and leaves
 * items of other types alone. It holds no state, so one shared instance can be reused.
 */
package net.evvotec.anymeeting.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.List;

import net.evvotec.anymeeting.common.Resource;
import net.evvotec.anymeeting.data.model.chat.RoomItem;

final class WaitingRoomMessageObserver<T> implements Observer<List<? extends Resource<? extends RoomItem>>> {
    public static final WaitingRoomMessageObserver INSTANCE = new WaitingRoomMessageObserver();

    @Override // androidx.lifecycle.Observer
    public void onChanged(List<? extends Resource<? extends RoomItem>> list) {
        for (Resource<? extends RoomItem> resource : list) {
            if (resource.getData().getType() == RoomItem.Type.MESSAGE_TO_WAITING_ROOM) {
                resource.setHandled(true);
            }
        }
    }
}
