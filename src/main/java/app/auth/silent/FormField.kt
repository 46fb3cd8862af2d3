/*
 * Names which input a form hint is about, one value per kind of identifier.
 */
package app.auth.silent

/**
 * The input of the silent login's sign-in form that a hint or the form is about.
 */
enum class FormField {
    PHONE,
    LOGIN,
    EMAIL
}
