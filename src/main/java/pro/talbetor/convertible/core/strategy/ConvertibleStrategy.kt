/*
 * Turns a definition into a KotlinPoet file and, by default, supports only definitions whose scope
 * equals scope().
 */
package pro.talbetor.convertible.core.strategy

import com.squareup.kotlinpoet.FileSpec
import pro.talbetor.convertible.core.definition.ConvertibleDefinition

interface ConvertibleStrategy {
    fun scope(): String

    fun supports(definition: ConvertibleDefinition): Boolean = scope() == definition.scope

    fun build(definition: ConvertibleDefinition): FileSpec
}
