/*
 * Serves as the KSP entry point: each create call builds a ConvertibleProcessor that uses the map
 * strategy and the environment's code generator and logger.
 */
package pro.talbetor.convertible.core.processor

import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.processing.SymbolProcessorProvider
import pro.talbetor.convertible.core.strategy.MapConvertibleStrategy

class ConvertibleProcessorProvider : SymbolProcessorProvider {
    /**
     * Every call builds a fresh processor and strategy, so no state is shared between
     * compilations.
     */
    override fun create(environment: SymbolProcessorEnvironment): SymbolProcessor = ConvertibleProcessor(
        strategy = MapConvertibleStrategy(),
        generator = environment.codeGenerator,
        logger = environment.logger,
    )
}
