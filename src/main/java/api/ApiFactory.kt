package api

/**
 * The factory that DefaultApiProvider holds for the kit's API facades; the facades themselves
 * are created by DefaultSuperappComponents.
 */
class ApiFactory
