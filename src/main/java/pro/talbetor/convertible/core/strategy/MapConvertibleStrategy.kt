/*
 * Generates one file per definition, holding a toMap extension on the class that maps each public
 * property name to the property's value.
 */
package pro.talbetor.convertible.core.strategy

import com.squareup.kotlinpoet.CodeBlock
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.FunSpec
import com.squareup.kotlinpoet.joinToCode
import com.squareup.kotlinpoet.typeNameOf
import pro.talbetor.convertible.core.definition.ConvertibleDefinition

class MapConvertibleStrategy : ConvertibleStrategy {
    override fun scope(): String = "map"

    override fun build(definition: ConvertibleDefinition): FileSpec {
        val className = definition.objectClassName
        // For User the body becomes mapOf("name" to name, "age" to age); %S quotes the key and %N
        // emits the identifier, and with no properties it becomes mapOf().
        val entries = definition.properties.map { property ->
            CodeBlock.of("%S to %N", property, property)
        }
        val toMap = FunSpec.builder(name = "toMap")
            .receiver(receiverType = className)
            .returns(returnType = typeNameOf<Map<String, Any?>>())
            .addStatement("return mapOf(%L)", entries.joinToCode())
            .build()
        // The file is named after the class, e.g. UserMap in com.example, which Kotlin compiles to
        // the UserMapKt facade.
        return FileSpec.builder(packageName = className.packageName, fileName = "${className.simpleName}Map")
            .addFunction(toMap)
            .build()
    }
}
