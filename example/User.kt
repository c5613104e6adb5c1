/*
 * Declares a data class annotated as Convertible, with two public properties.
 */
package com.example

import pro.talbetor.convertible.core.annotation.Convertible

@Convertible
data class User(val name: String, val age: Int)
