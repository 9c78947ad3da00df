/*
 * Kinds of feedback: a problem, an idea, or something else.
 */
package net.evvotec.anymeeting.domain.model.feedback

enum class FeedbackType { PROBLEM, IDEA, OTHER }
