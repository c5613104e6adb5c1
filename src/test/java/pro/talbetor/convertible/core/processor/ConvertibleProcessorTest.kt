package pro.talbetor.convertible.core.processor

import com.google.devtools.ksp.processing.SymbolProcessorProvider
import com.tschuchort.compiletesting.KotlinCompilation
import com.tschuchort.compiletesting.KotlinCompilation.ExitCode
import com.tschuchort.compiletesting.SourceFile
import com.tschuchort.compiletesting.configureKsp
import java.util.ServiceLoader
import kotlin.test.Test
import kotlin.test.assertEquals
import org.jetbrains.kotlin.compiler.plugin.ExperimentalCompilerApi

@OptIn(ExperimentalCompilerApi::class)
class ConvertibleProcessorTest {

    @Test
    fun `generates toMap for an annotated class`() {
        val result = compile(code = "@Convertible data class User(val name: String, val age: Int)")

        assertEquals(ExitCode.OK, result.exitCode, result.messages)
        val user = result.classLoader.loadClass("com.example.User").constructors.single().newInstance("Ann", 30)
        val toMap = result.classLoader.loadClass("com.example.UserMapKt").methods.single { it.name == "toMap" }
        assertEquals(mapOf("name" to "Ann", "age" to 30), toMap.invoke(null, user))
    }

    /** Compiles [code] in package com.example through the registered providers, as KSP finds them. */
    private fun compile(code: String) = KotlinCompilation().apply {
        val header = "package com.example\nimport pro.talbetor.convertible.core.annotation.Convertible\n"
        sources = listOf(SourceFile.kotlin(name = "Source.kt", contents = header + code))
        inheritClassPath = true
        configureKsp(useKsp2 = true) {
            symbolProcessorProviders += ServiceLoader.load(SymbolProcessorProvider::class.java)
        }
    }.compile()
}
