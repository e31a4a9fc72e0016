/*
 * Generates the controller class for DemoHandler with ControllerClassVisitor and reads its bytes
 * back with ASM, collecting the declared type of every local variable named this. The test
 * requires more than one such entry, and each must name the generated class rather than the
 * handler it was built from.
 */
package com.dravobex.api.core.enhance.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravobex.api.core.handler.DemoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.asm.ClassReader;
import org.springframework.asm.ClassVisitor;
import org.springframework.asm.Label;
import org.springframework.asm.MethodVisitor;
import org.springframework.asm.Opcodes;

class ControllerClassVisitorTest {

    @Test
    void enhancedControllerDescribesThisAsItself() throws Exception {
        ControllerClassVisitor visitor = new ControllerClassVisitor(DemoHandler.class);
        List<String> thisTypes = new ArrayList<>();
        // Flags 0 keeps debug information, and the local variable table reported through
        // visitLocalVariable is part of it.
        new ClassReader(visitor.getClassBytes()).accept(new ClassVisitor(Opcodes.ASM5) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM5) {
                    @Override
                    public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
                        if ("this".equals(name)) {
                            thisTypes.add(desc);
                        }
                    }
                };
            }
        }, 0);
        // The JVM type descriptor of the generated class; for example, com.a.B becomes Lcom/a/B;.
        String own = "L" + visitor.getEnhanceClassName().replace('.', '/') + ";";
        assertTrue(thisTypes.size() > 1);
        assertEquals(Collections.nCopies(thisTypes.size(), own), thisTypes);
    }
}
