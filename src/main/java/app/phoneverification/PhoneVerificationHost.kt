/*
 * Adds nothing to PhoneEntryView; the fragment implements it to act as the presenter's host.
 */
package app.phoneverification

import app.verify.PhoneEntryView

interface PhoneVerificationHost : PhoneEntryView
