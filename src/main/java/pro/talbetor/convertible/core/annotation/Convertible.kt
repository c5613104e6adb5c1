/*
 * Class-only marker; an empty scope lets the visitor's own scope apply.
 */
package pro.talbetor.convertible.core.annotation

@Target(AnnotationTarget.CLASS)
annotation class Convertible(val scope: String = "")
