/*
 * Holds the WorkGenerationalId that a start or stop request refers to.
 */
package androidx.work.impl

import model.WorkGenerationalId

class StartStopToken(val id: WorkGenerationalId)
