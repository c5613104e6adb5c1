/*
 * Turns each visited class declaration into a ConvertibleDefinition and appends it to a list the
 * caller owns, so the caller reads results after visiting. The annotation's own scope wins, and an
 * empty one falls back to the scope given to the visitor.
 */
package pro.talbetor.convertible.core.processor

import com.google.devtools.ksp.KspExperimental
import com.google.devtools.ksp.getAnnotationsByType
import com.google.devtools.ksp.getDeclaredProperties
import com.google.devtools.ksp.isPublic
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSVisitorVoid
import com.squareup.kotlinpoet.ksp.toClassName
import pro.talbetor.convertible.core.annotation.Convertible
import pro.talbetor.convertible.core.definition.ConvertibleDefinition

class ConvertibleVisitor(
    private val scope: String,
    private val definitions: MutableList<ConvertibleDefinition>,
) : KSVisitorVoid() {

    @OptIn(KspExperimental::class)
    override fun visitClassDeclaration(classDeclaration: KSClassDeclaration, data: Unit) {
        // Only public declared properties are kept, so User(name, age) gives ["name", "age"].
        // first() throws if the class lacks the annotation, and !! throws for a declaration with
        // no containing file.
        definitions += ConvertibleDefinition(
            scope = classDeclaration.getAnnotationsByType(Convertible::class).first().scope.ifEmpty { scope },
            objectClassName = classDeclaration.toClassName(),
            properties = classDeclaration.getDeclaredProperties().filter { property ->
                property.isPublic()
            }.map { property -> property.simpleName.asString() }.toList(),
            source = classDeclaration.containingFile!!,
        )
    }
}
