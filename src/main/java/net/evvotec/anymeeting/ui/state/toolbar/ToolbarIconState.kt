package net.evvotec.anymeeting.ui.state.toolbar

/** A toolbar button's icon and the description read out for it. */
class ToolbarIconState(val iconRes: Int, val descriptionRes: Int)
