/*
 * Lists the kinds of analytics event; a click is the only kind.
 */
package analytics

enum class EventType {
    ON_CLICK_EVENT
}
