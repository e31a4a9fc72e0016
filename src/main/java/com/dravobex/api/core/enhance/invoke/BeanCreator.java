/*
 * Generates with ASM the bytecode of a bean class for one handler method. The class has a public
 * no-arg constructor plus a private field, getter and setter for each parameter not supplied by
 * the servlet layer. Field names and generic signatures come from argNamesAndSignatures, indexed
 * by parameter position. The returned bytes describe the class named by getClassName.
 */
package com.dravobex.api.core.enhance.invoke;

import com.dravobex.api.core.config.CoreConfig;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.asm.ClassWriter;
import org.springframework.asm.MethodVisitor;
import org.springframework.asm.Opcodes;
import org.springframework.asm.Type;

/**
 * 生成处理器方法的参数bean：每个参数一个属性（声明类型及泛型签名），用于从JSON参数中读取参数值
 */
public class BeanCreator implements Opcodes {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final String className;
    private final Method method;
    private final String[][] argNamesAndSignatures;

    public BeanCreator(String handlerName, Method method, String[][] argNamesAndSignatures) {
        // The counter keeps names unique even for overloads: handler com.x.H and method price give
        // com.x.H$priceArgs1, and the next creator gives $priceArgs2.
        this.className = handlerName + "$" + method.getName() + "Args" + COUNTER.incrementAndGet();
        this.method = method;
        this.argNamesAndSignatures = argNamesAndSignatures;
    }

    public String getClassName() {
        return className;
    }

    public byte[] createBeanClass() {
        String internalName = className.replace('.', '/');
        // COMPUTE_MAXS recomputes stack and local sizes, so each visitMaxs(0, 0) is only a
        // placeholder.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(V1_8, ACC_PUBLIC + ACC_SUPER, internalName, null, "java/lang/Object", null);
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        mv.visitInsn(RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++) {
            // Skipped parameters still keep their index, so argNamesAndSignatures needs one row
            // for every parameter; upload(MultipartFile file, String name) yields only a name
            // property.
            if (CoreConfig.isIgnoreClass(parameterTypes[i])) {
                continue;
            }
            String name = argNamesAndSignatures[i][0];
            String signature = argNamesAndSignatures[i][1];
            Type type = Type.getType(parameterTypes[i]);
            String desc = type.getDescriptor();
            // The name must be non-empty; unitPrice gives getUnitPrice and setUnitPrice.
            String property = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            cw.visitField(ACC_PRIVATE, name, desc, signature, null).visitEnd();

            mv = cw.visitMethod(ACC_PUBLIC, "get" + property, "()" + desc,
                signature == null ? null : "()" + signature, null);
            mv.visitCode();
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, internalName, name, desc);
            // getOpcode adapts IRETURN to the type, e.g. LRETURN for long and ARETURN for objects.
            mv.visitInsn(type.getOpcode(IRETURN));
            mv.visitMaxs(0, 0);
            mv.visitEnd();

            mv = cw.visitMethod(ACC_PUBLIC, "set" + property, "(" + desc + ")V",
                signature == null ? null : "(" + signature + ")V", null);
            mv.visitCode();
            mv.visitVarInsn(ALOAD, 0);
            // Loads the argument from slot 1 with the load matching its type; a long or double
            // takes two slots, which COMPUTE_MAXS accounts for.
            mv.visitVarInsn(type.getOpcode(ILOAD), 1);
            mv.visitFieldInsn(PUTFIELD, internalName, name, desc);
            mv.visitInsn(RETURN);
            mv.visitMaxs(0, 0);
            mv.visitEnd();
        }
        cw.visitEnd();
        return cw.toByteArray();
    }
}
