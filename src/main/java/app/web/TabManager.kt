/*
 * Combines the MenuItem2 contract with tab lookup, saving and removal by id.
 */
package app.web

import common.MenuItem2

interface TabManager : MenuItem2, TabRepository
