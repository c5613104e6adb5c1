/*
 * Compiles small sources in memory with KSP2 and every provider ServiceLoader finds, then checks
 * the generated code by loading it through the compilation's class loader.
 */
package pro.talbetor.convertible.core.processor

import com.google.devtools.ksp.processing.SymbolProcessorProvider
import com.tschuchort.compiletesting.KotlinCompilation
import com.tschuchort.compiletesting.KotlinCompilation.ExitCode
import com.tschuchort.compiletesting.SourceFile
import com.tschuchort.compiletesting.configureKsp
import com.tschuchort.compiletesting.sourcesGeneratedBySymbolProcessor
import java.util.ServiceLoader
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import org.jetbrains.kotlin.compiler.plugin.ExperimentalCompilerApi

@OptIn(ExperimentalCompilerApi::class)
class ConvertibleProcessorTest {

    @Test
    fun `generates toMap for an annotated class`() {
        val result = compile(code = "@Convertible data class User(val name: String, val age: Int)")

        assertEquals(ExitCode.OK, result.exitCode, result.messages)
        // A data class has one constructor, so single() finds it, and the arguments follow
        // property order.
        val user = result.classLoader.loadClass("com.example.User").constructors.single().newInstance("Ann", 30)
        // The top-level toMap becomes a static method on UserMapKt that takes the receiver as its
        // argument, hence invoke with a null instance.
        val toMap = result.classLoader.loadClass("com.example.UserMapKt").methods.single { it.name == "toMap" }
        assertEquals(mapOf("name" to "Ann", "age" to 30), toMap.invoke(null, user))
    }

    @Test
    fun `reports a class of another scope and still generates the next one`() {
        // Order asks for the json scope, which the map strategy rejects, while Item leaves its
        // scope empty.
        val result = compile(code = "@Convertible(scope = \"json\") class Order\n@Convertible class Item(val id: Int)")

        assertEquals(ExitCode.COMPILATION_ERROR, result.exitCode)
        assertContains(result.messages, "The strategy does not support the definition")
        // Only ItemMap.kt exists, so the rejection stops neither processing nor generation for
        // later classes.
        assertEquals(listOf("ItemMap.kt"), result.sourcesGeneratedBySymbolProcessor.map { it.name }.toList())
    }

    private fun compile(code: String) = KotlinCompilation().apply {
        val header = "package com.example\nimport pro.talbetor.convertible.core.annotation.Convertible\n"
        sources = listOf(SourceFile.kotlin(name = "Source.kt", contents = header + code))
        // Inheriting the classpath lets the sources see the annotation and the processor.
        inheritClassPath = true
        configureKsp(useKsp2 = true) {
            symbolProcessorProviders += ServiceLoader.load(SymbolProcessorProvider::class.java)
        }
    }.compile()
}
