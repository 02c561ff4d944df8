package app.text

/** True for an activity name of a known mail client. */
fun String.isMailClientName(): Boolean = contains("gmail")
