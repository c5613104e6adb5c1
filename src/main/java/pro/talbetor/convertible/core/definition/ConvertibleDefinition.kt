/*
 * Carries one annotated class's scope, class name, public property names and source file to a
 * strategy.
 */
package pro.talbetor.convertible.core.definition

import com.google.devtools.ksp.symbol.KSFile
import com.squareup.kotlinpoet.ClassName

data class ConvertibleDefinition(
    val scope: String,
    val objectClassName: ClassName,
    val properties: List<String>,
    val source: KSFile,
)
