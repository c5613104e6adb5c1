/*
 * Gathers @Convertible classes across KSP rounds and turns them into generated Kotlin files
 * through a ConvertibleStrategy. Each round passes valid classes to a ConvertibleVisitor, which
 * shares this processor's definitions list. Writing waits until finish, so definitions from every
 * round are generated together. A definition whose scope the strategy rejects is logged as an
 * error and skipped.
 */
package pro.talbetor.convertible.core.processor

import com.google.devtools.ksp.processing.CodeGenerator
import com.google.devtools.ksp.processing.Dependencies
import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSFile
import com.google.devtools.ksp.validate
import com.squareup.kotlinpoet.FileSpec
import java.io.OutputStreamWriter
import pro.talbetor.convertible.core.annotation.Convertible
import pro.talbetor.convertible.core.definition.ConvertibleDefinition
import pro.talbetor.convertible.core.strategy.ConvertibleStrategy

class ConvertibleProcessor(
    private val strategy: ConvertibleStrategy,
    private val generator: CodeGenerator,
    private val logger: KSPLogger,
) : SymbolProcessor {

    /**
     * This list lives across rounds: each round's visitor gets this same list, and finish reads it
     * after the last round.
     */
    private val definitions = mutableListOf<ConvertibleDefinition>()

    override fun process(resolver: Resolver): List<KSAnnotated> {
        val visitor = ConvertibleVisitor(scope = strategy.scope(), definitions = definitions)

        // Only class declarations count, so other annotated symbols are dropped without a message.
        // Classes that fail validate(), such as those with unresolved types, go into invalid.
        val (valid, invalid) = resolver.getSymbolsWithAnnotation(
            annotationName = Convertible::class.qualifiedName!!,
        ).filterIsInstance<KSClassDeclaration>().partition { ksClass ->
            ksClass.validate()
        }
        valid.forEach { ksClass ->
            logger.info(message = "Found @Convertible annotated class: ${ksClass.qualifiedName?.asString()}")
            ksClass.accept(visitor, Unit)
        }

        // KSP defers returned symbols to the next round, so classes that failed validation are
        // tried again later.
        return invalid
    }

    override fun finish() {
        logger.info(message = "${definitions.size} definitions found for code generating")

        definitions.forEach { definition ->
            if (!strategy.supports(definition = definition)) {
                logger.error(message = "The strategy does not support the definition: $definition")
                return@forEach
            }

            // The generated file goes into the same package as the definition's object class.
            val targetPackage = definition.objectClassName.packageName
            val fileSpec = strategy.build(definition = definition)
            fileSpec.writeWith(
                generator = generator,
                targetPackage = targetPackage,
                source = definition.source,
            )
            logger.info(message = "Generated file: $targetPackage.${fileSpec.name}")
        }
    }

    override fun onError() {
        super.onError()
        logger.error(message = "Failed to process @Convertible")
    }

    /**
     * Dependencies(false, source) marks the output as isolating, tied only to this source file for
     * incremental builds. The nested use blocks close the writer and then the stream.
     */
    private fun FileSpec.writeWith(
        generator: CodeGenerator,
        targetPackage: String,
        source: KSFile,
    ) = generator.createNewFile(
        dependencies = Dependencies(false, source),
        packageName = targetPackage,
        fileName = name,
    ).use { stream ->
        OutputStreamWriter(stream).use { writer ->
            writeTo(writer)
        }
    }
}
