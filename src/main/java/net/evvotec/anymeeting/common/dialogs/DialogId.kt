package net.evvotec.anymeeting.common.dialogs

/** Ids of the dialogs whose result a screen acts on. */
enum class DialogId { MCU_MEETING }
