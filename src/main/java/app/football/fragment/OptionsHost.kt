/*
 * Marker type for the controller that OptionsFragment holds.
 */
package app.football.fragment

interface OptionsHost
