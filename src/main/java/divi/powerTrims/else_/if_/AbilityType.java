/*
 * Five ability kinds, declared as plain constants with no data.
 */
package divi.powerTrims.else_.if_;

public enum AbilityType {
    VELOCITY_LAUNCH,
    DASH,
    VERTICAL_BOOST,
    FLIGHT_WINDOW,
    TELEPORT
}
