package app.football.fragment

/**
 * Marker for screens that let the user pick one option.
 */
interface OptionsScreen
