/*
 * Reads a handler class's bytecode with ASM and writes a second class, extending
 * AbstractController, with one public method per source method that carries RequestMapper. Each
 * generated method keeps the name, takes the original parameters boxed plus an HttpServletRequest
 * and an HttpServletResponse, returns void and has an empty body. Its metadata (Spring
 * RequestMapping, Upload, Get and RequestParam annotations, parameter names and generic
 * signatures) is copied or derived from the source. ClassReader drives the calls: visit builds the
 * URI and method lookup maps and the constructor, visitMethod opens a generated method and hands a
 * ParameterVisitor the source's local variable entries, and visitEnd closes the writer. Alongside
 * the bytes it fills two maps keyed by the combined URI: the source Method, and each parameter's
 * name and signature.
 */
package com.dravobex.api.core.enhance.controller;

import com.dravobex.api.core.annotation.Get;
import com.dravobex.api.core.annotation.RequestMapper;
import com.dravobex.api.core.config.HttpServerConfig;
import com.dravobex.base.util.StringUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.springframework.asm.AnnotationVisitor;
import org.springframework.asm.ClassReader;
import org.springframework.asm.ClassVisitor;
import org.springframework.asm.ClassWriter;
import org.springframework.asm.Label;
import org.springframework.asm.MethodVisitor;
import org.springframework.asm.Opcodes;
import org.springframework.asm.Type;
import org.springframework.cglib.core.TypeUtils;
import org.springframework.web.multipart.MultipartFile;

class ControllerClassVisitor extends ClassVisitor implements Opcodes {
    private Class<?> source;
    private ClassWriter cw;
    /**
     * Keyed by method descriptor plus "_" plus name, e.g. "(I)V_find", so overloads with the same
     * name stay apart; filled in visit and read by visitMethod to find a source method's
     * annotations.
     */
    private ConcurrentHashMap<String, Method> methodNameMapper;
    /**
     * URI to one row per parameter holding {local variable name, generic signature or null}; a row
     * stays null if its parameter's local variable entry is never seen.
     */
    private Map<String, String[][]> methodInfo = new ConcurrentHashMap<>();
    /**
     * URI to the annotated source Method; a later method producing the same URI replaces the
     * earlier one.
     */
    private Map<String, Method> uriMethodMapping = new ConcurrentHashMap<>();
    /**
     * Starts as the configured context path, read once when the visitor is built;
     * addClassRequestMapping may extend it before any URI is generated.
     */
    private String classUri = HttpServerConfig.getContextPath();
    /**
     * Matches text holding a '<' followed later by a '>', i.e. a signature with type arguments
     * such as "Ljava/util/List<Ljava/lang/String;>;".
     */
    private Pattern pattern = Pattern.compile("^.+<.+>.*$");


    public ControllerClassVisitor(Class<?> source) {
        // No delegate visitor is given, so the super calls in visit, visitMethod and visitEnd pass
        // nothing on, and visitMethod's super call yields null.
        super(Opcodes.ASM5);
        this.source = source;
        // COMPUTE_FRAMES lets ASM derive stack map frames and maximum stack and locals for the
        // emitted code.
        this.cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
    }

    private <T extends Annotation> T getAnnotation(String methodName, Class<T> annotation) {
        // Null both when no mapped method has this key and when the method lacks the annotation;
        // only RequestMapper-annotated methods are in the map.
        Method method = methodNameMapper.get(methodName);
        return method == null ? null : method.getAnnotation(annotation);
    }

    private int getMethodArgNum(String uri) {
        Method method = uriMethodMapping.get(uri);
        // Zero when no method is mapped to the URI, which gives an empty row array and stops
        // ParameterVisitor from copying any parameter.
        return method == null ? 0 : method.getParameterCount();
    }

    /**
     * Decides whether a parameter of this descriptor gets a RequestParam: MultipartFile types,
     * primitives, arrays, String, the boxed primitives, List and Set do; any other object type,
     * e.g. "Lcom/x/Dto;", does not.
     */
    private boolean needRequestParam(String desc) {
        Type type = Type.getType(desc);
        try {
            if (!TypeUtils.isPrimitive(type) && !TypeUtils.isArray(type)) {
                // Loads the class by name to test assignability; a class that cannot be loaded
                // prints its stack trace and falls through to the descriptor check below.
                Class<?> clazz = Class.forName(type.getClassName());
                if (MultipartFile.class.isAssignableFrom(clazz)) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        char[] chars = desc.toCharArray();
        switch (chars[0]) {
            case 'B':
            case 'C':
            case 'D':
            case 'F':
            case 'I':
            case 'J':
            case 'S':
            case 'Z':
            case '[':
                return true;
            case 'L':
                // Exact descriptor match, so subtypes such as ArrayList are not included.
                return desc.equals(Type.getDescriptor(String.class)) || desc.equals(Type.getDescriptor(Integer.class)) || desc.equals(Type.getDescriptor(Long.class))
                        || desc.equals(Type.getDescriptor(Float.class)) || desc.equals(Type.getDescriptor(Double.class)) || desc.equals(Type.getDescriptor(Boolean.class))
                        || desc.equals(Type.getDescriptor(List.class)) || desc.equals(Type.getDescriptor(Set.class)) || desc.equals(Type.getDescriptor(Short.class))
                        || desc.equals(Type.getDescriptor(Character.class)) || desc.equals(Type.getDescriptor(Byte.class));
        }
        return false;
    }

    /**
     * 方法描述中替换泛型
     *
     * @param methodDesc
     * @param signature
     * @return
     */
    private String getBoxedSignature(String methodDesc, String signature) {
        // Splitting on ';' cuts every object type off its terminator; the loop skips the last two
        // pieces, the response type and ")V", while the request type is still looked up.
        String[] descTypes = methodDesc.split(";");
        Map<String, Integer> map = new HashMap<>();
        char[] sign = signature.toCharArray();
        for (int i = 0; i < descTypes.length - 2; i++) {
            int searchFrom = 0;
            String descType = descTypes[i].replace("(", "");
            // The map holds where the previous search for the same type ended, so a second List
            // parameter is matched against the next List in the signature rather than the first.
            Integer typeIndex = map.get(descType);
            if (typeIndex == null) {
                map.put(descType, 0);
            } else {
                searchFrom = typeIndex;
            }
            int index = signature.indexOf(descType, searchFrom);
            // Index 0 is the '(' of the signature, so any real match is positive; -1 means the
            // type is absent and the piece is left as is.
            if (index > 0) {
                int begin = index + descType.length();
                // E.g. with signature "(Ljava/util/List<Ljava/lang/String;>;I)V",
                // "Ljava/util/List" is found at 1, begin is 16, end is 36, and the piece becomes
                // "(Ljava/util/List<Ljava/lang/String;>".
                if (sign[begin] == '<') {
                    int end = skipTypeArguments(signature, begin);
                    char[] part = new char[end - begin];
                    signature.getChars(begin, end, part, 0);
                    descTypes[i] = descTypes[i] + new String(part);
                    map.put(descType, end);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String des : descTypes) {
            sb.append(des).append(";");
        }
        String result = sb.toString();
        // Drops the ';' appended after the final ")V" piece.
        return result.substring(0, result.length() - 1);
    }

    /**
     * 跳过 begin 处的泛型参数（可嵌套），返回其后的位置
     */
    private int skipTypeArguments(String signature, int begin) {
        // Precondition: begin points at '<'; e.g. from the '<' of "<Ljava/util/Map<TK;TV;>;>;" it
        // returns the index just after the outer '>'. An unbalanced '<' runs past the end and
        // throws StringIndexOutOfBoundsException.
        int end = begin;
        int depth = 0;
        do {
            char c = signature.charAt(end++);
            depth += c == '<' ? 1 : c == '>' ? -1 : 0;
        } while (depth > 0);
        return end;
    }

    /**
     * Boxes every argument, e.g. "(IJ)Ljava/lang/String;" becomes
     * "(Ljava/lang/Integer;Ljava/lang/Long;Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";
     * with every parameter a one-slot reference, parameter k sits in slot k+1 and the request and
     * response in slots argNum+1 and argNum+2.
     */
    private String getEnhancedMethodDescriptor(String desc) {
        StringBuilder sb = new StringBuilder();
        Type[] types = Type.getArgumentTypes(desc);

        sb.append("(");
        for (Type type : types) {
            sb.append(TypeUtils.getBoxedType(type).getDescriptor());
        }

        sb.append("Ljavax/servlet/http/HttpServletRequest;");
        sb.append("Ljavax/servlet/http/HttpServletResponse;");
        sb.append(")V");

        return sb.toString();
    }

    /**
     * 获取增强之后方法签名
     *
     * @param signature
     * @param enhanceDesc
     * @return
     */
    private String getEnhanceSignature(String signature, String enhanceDesc) {
        String enhanceSign = null;
        if (signature != null) {
            // Only the parameter part is kept and the return type becomes V to match the void
            // method; with no '<' before ')' the result is null and no generic signature is
            // written.
            String paramSignature = signature.split("\\)")[0];
            if (paramSignature.indexOf("<") > 0) {
                signature = paramSignature + ")V";
                enhanceSign = getBoxedSignature(enhanceDesc, signature);
            }
        }

        return enhanceSign;
    }

    private String getClassDescriptor() {
        // Same name as getEnhanceClassDesc in descriptor form; used as the type of the emitted
        // "this" local variables.
        return "Lcom/dravobex/api/core/controller/" + source.getSimpleName() + "ControllerEnhancedByAPICORE;";
    }

    /**
     * Receives the source method's local variable entries and mirrors the parameter ones onto the
     * generated method. maxIndex counts entries from "this" on, so it equals the generated slot of
     * the current parameter; this relies on the table listing "this" and then the parameters in
     * order before other locals.
     */
    private class ParameterVisitor extends MethodVisitor {
        private MethodVisitor methodVisitor;
        private Label startLabel;
        private Label endLabel;
        private int argNum;
        private int maxIndex = 0;
        private boolean begin = false;
        private String uri;
        private String[] methodSignatures;

        public ParameterVisitor(MethodVisitor mv, MethodVisitor methodVisitor, Label startLabel,
                               Label endLabel, int argNum, String uri,
                               String[] methodSignature) {
            super(Opcodes.ASM5, mv);
            this.methodVisitor = methodVisitor;
            this.startLabel = startLabel;
            this.endLabel = endLabel;
            this.argNum = argNum;
            this.uri = uri;
            this.methodSignatures = methodSignature;
        }

        @Override
        public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
            // Entries before "this" are ignored; a static source method has no "this" entry, so
            // none of its parameters are copied.
            if ("this".equals(name)) {
                methodVisitor.visitLocalVariable("this", getClassDescriptor(), null, startLabel, endLabel, 0);
                begin = true;
                ++maxIndex;
            } else if (begin) {
                // Entries past the parameter count are method-body locals and are skipped, but
                // they still advance maxIndex.
                if (argNum > 0 && (maxIndex) <= argNum) {
                    if (needRequestParam(desc)) {
                        // Parameter annotation indexes are zero-based, hence maxIndex - 1; the
                        // RequestParam value is the source variable name and required is false.
                        AnnotationVisitor av = methodVisitor.visitParameterAnnotation(maxIndex - 1, "Lorg/springframework/web/bind/annotation/RequestParam;", true);
                        av.visit("value", name);
                        av.visit("required", false);
                        av.visitEnd();
                    }

                    //生成增强类型的签名
                    if (methodSignatures != null && methodSignatures.length > 0 && signature == null) {
                        String paramSignature = methodSignatures[maxIndex - 1];
                        //如果是泛型类型，则生成增强后泛型类型签名
                        if (pattern.matcher(paramSignature).find()) {
                            signature = paramSignature;
                        }
                    }

                    // Fills row maxIndex - 1 of the array created in visitMethod for this URI.
                    methodInfo.get(uri)[maxIndex - 1][0] = name;
                    methodInfo.get(uri)[maxIndex - 1][1] = signature;

                    // Boxed so the variable's type matches the boxed parameter in the generated
                    // descriptor.
                    String enhanceDesc = TypeUtils.getBoxedType(Type.getType(desc)).getDescriptor();
                    methodVisitor.visitLocalVariable(name, enhanceDesc, signature, startLabel, endLabel, maxIndex);
                }

                ++maxIndex;
            }
        }

        @Override
        public void visitEnd() {
            super.visitEnd();
            // Ends the generated method when the source method ends, after all its local variable
            // entries have been seen.
            methodVisitor.visitEnd();
        }
    }

    /**
     * 生成方法的映射路径
     *
     * @param methodUri
     * @return
     */
    private String generateUri(String methodUri) {
        //类上注解路径是否以"/"结尾
        boolean endsWithSlash = classUri.endsWith("/");
        //方法上注解路径是否以"/"开头
        boolean startWithSlash = methodUri.startsWith("/");
        //方法上注解路径是否为"/"
        boolean onlySlash = "/".endsWith(methodUri);
        //方法上注解路径是否非空
        boolean hasUri = StringUtil.isNotEmpty(methodUri);

        //方法上注解路径是否以"/"结尾，需去掉结尾的"/"
        if (hasUri && !onlySlash && methodUri.endsWith("/"))
            methodUri = methodUri.substring(0, methodUri.length() - 1);

        //只有一边有"/"，直接拼接
        if ((endsWithSlash && !startWithSlash && hasUri) || (!endsWithSlash && startWithSlash && !onlySlash))
            return classUri + methodUri;
            //类结尾和方法最前面都没有"/"，需在中间加一个
        else if (!endsWithSlash && !startWithSlash && !onlySlash && hasUri) {
            // "/".endsWith("") is also true, so an empty method path counts as onlySlash.
            // Examples: "/api" with "list" gives "/api/list" here; "/api/" with "/list/" trims to
            // "/list" and reaches the last return, giving "/api/list"; "/api" with "" returns
            // "/api".
            return classUri + "/" + methodUri;
            //方法路径为空或只有"/"，去掉类路径结尾的"/"
        } else if (endsWithSlash && (!hasUri || onlySlash))
            return classUri.substring(0, classUri.length() - 1);
            //类路径结尾没有"/"且方法路径为空或只有"/"，直接返回类路径
        else if (!endsWithSlash)
            return classUri;

        //类路径结尾和方法路径开头都有"/"，去掉一个
        return classUri.substring(0, classUri.length() - 1) + methodUri;
    }

    /**
     * 添加类上的RequestMapping注解信息
     */
    private void addClassRequestMapping() {
        // Without a class-level RequestMapper, no class RequestMapping is emitted and classUri
        // stays the bare context path.
        RequestMapper classRequestMapper = source.getDeclaredAnnotation(RequestMapper.class);
        if (classRequestMapper != null) {
            AnnotationVisitor cav = cw.visitAnnotation("Lorg/springframework/web/bind/annotation/RequestMapping;", true);
            // The emitted RequestMapping carries only the annotation's own value; the context path
            // goes into classUri alone, which keys the maps.
            addRequestMappingAnnotation(cav, classRequestMapper);
            // E.g. context path "app" and class value "user" give "/app/user"; an empty context
            // path gives "" + "/user" = "/user", and a context path of "/" is replaced outright.
            if (StringUtil.isNotEmpty(classUri) && !classUri.startsWith("/")) {
                classUri = "/" + classUri;
            }

            String mappedPattern = classRequestMapper.value();
            if (!mappedPattern.startsWith("/")) {
                mappedPattern = "/" + mappedPattern;
            }

            if ("/".equals(classUri)) {
                classUri = mappedPattern;
            } else {
                classUri = classUri + mappedPattern;
            }
        }
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // ClassReader calls this first, so classUri and the lookup maps are ready before any
        // visitMethod call.
        super.visit(version, access, name, signature, superName, interfaces);

        String enhanceName = getEnhanceClassDesc();
        // Same version and access as the source, no generic signature, superclass
        // AbstractController and no interfaces.
        cw.visit(version, access, enhanceName, null, getAbstractControllerDesc(), null);
        //添加注解
        cw.visitAnnotation("Lcom/dravobex/api/core/annotation/WrapperController;",true).visitEnd();
        // Must run before generateUri below, which builds on the class path it sets.
        addClassRequestMapping();

        // Recreated on each pass because visitEnd sets it to null.
        methodNameMapper = new ConcurrentHashMap<>();
        Method[] methods = source.getDeclaredMethods();
        for (Method method : methods) {
            RequestMapper requestMapper = method.getDeclaredAnnotation(RequestMapper.class);
            if (requestMapper != null) {
                String uri = generateUri(requestMapper.value());
                uriMethodMapping.put(uri, method);
                String methodName = Type.getMethodDescriptor(method) + "_" + method.getName();//描述（参数+返回值） + 方法名
                // These keys match the ones visitMethod rebuilds from the bytecode descriptor and
                // name.
                methodNameMapper.put(methodName, method);
            }
        }

        /**
         * 构造方法
         */
        MethodVisitor methodVisitor = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        // Emits a no-argument constructor that only calls AbstractController's no-argument
        // constructor.
        methodVisitor.visitCode();
        Label startLabel = new Label();
        methodVisitor.visitLabel(startLabel);
        methodVisitor.visitIntInsn(Opcodes.ALOAD, 0);
        methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, getAbstractControllerDesc(), "<init>", "()V", false);
        methodVisitor.visitInsn(Opcodes.RETURN);
        Label endLabel = new Label();
        methodVisitor.visitLabel(endLabel);
        methodVisitor.visitLocalVariable("this", getClassDescriptor(), null, startLabel, endLabel, 0);
        // One stack slot for the loaded "this" and one local for "this".
        methodVisitor.visitMaxs(1, 1);
        methodVisitor.visitEnd();
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor visitor = super.visitMethod(access, name, desc, signature, exceptions);

        // Only methods recorded in visit, i.e. with RequestMapper, get a generated method; the key
        // uses the bytecode descriptor, so overloads resolve to their own Method.
        RequestMapper annotation = getAnnotation(desc + "_" + name, RequestMapper.class);
        if (annotation != null) {
            String enhanceDesc = getEnhancedMethodDescriptor(desc);
            String enhanceSign = getEnhanceSignature(signature, enhanceDesc);

            MethodVisitor enhancedMethod = cw.visitMethod(Opcodes.ACC_PUBLIC, name, enhanceDesc, enhanceSign, null);

            enhancedMethod.visitCode();
            Label startLabel = new Label();
            enhancedMethod.visitLabel(startLabel);

            // The body is a lone RETURN; startLabel and endLabel span it and scope every local
            // variable emitted for this method.
            enhancedMethod.visitInsn(Opcodes.RETURN);

            Label endLabel = new Label();
            enhancedMethod.visitLabel(endLabel);
            AnnotationVisitor av = enhancedMethod.visitAnnotation("Lorg/springframework/web/bind/annotation/RequestMapping;", true);
            addRequestMappingAnnotation(av, annotation);
            //如果参数中有MultipartFile，则添加注解Upload标识
            addUploadAnnotation(desc, enhancedMethod);

            //添加Get注解
            Get getAnnotation = getAnnotation(desc + "_" + name, Get.class);
            if (getAnnotation != null) {
                enhancedMethod.visitAnnotation("Lcom/dravobex/api/core/annotation/Get;", true);
            }

            String uri = generateUri(annotation.value());
            // Recomputes the same URI as visit did, so the argument count comes from the Method
            // stored under it.
            int argNum = getMethodArgNum(uri);
            enhancedMethod.visitLocalVariable("APICORE_request", "Ljavax/servlet/http/HttpServletRequest;", null, startLabel, endLabel, argNum + 1);
            enhancedMethod.visitLocalVariable("APICORE_response", "Ljavax/servlet/http/HttpServletResponse;", null, startLabel, endLabel, argNum + 2);
            // One {name, signature} row per parameter, filled by the ParameterVisitor returned
            // below.
            methodInfo.put(uri, new String[argNum][2]);
            // Returning the ParameterVisitor makes ClassReader feed it this method's local
            // variable entries; methods without RequestMapper get the plain visitor and are not
            // copied.
            return new ParameterVisitor(visitor, enhancedMethod, startLabel, endLabel, argNum, uri, parseMethodSignature(desc, signature));
        }
        return visitor;
    }

    /**
     * 根据字节码中得到的签名信息，解析成固定数组
     *
     * @param desc
     * @param methodSignature
     * @return
     */
    private String[] parseMethodSignature(String desc, String methodSignature) {
        // Null when the method has no generic signature or no parameters; ParameterVisitor then
        // keeps each entry's own signature.
        if (methodSignature == null || "".equals(methodSignature)) {
            return null;
        }

        //截取方法签名参数部分
        String signature = methodSignature.substring(methodSignature.indexOf("(") + 1, methodSignature.indexOf(")"));
        //截取方法描述参数部分
        String paramDesc = desc.substring(desc.indexOf("(") + 1, desc.indexOf(")"));
        if (signature == null || "".equals(signature) || paramDesc == null || "".equals(paramDesc)) {
            return null;
        }

        // E.g. desc "(Ljava/util/List;I)V" and signature
        // "(Ljava/util/List<Ljava/lang/String;>;I)V" give ["Ljava/util/List<Ljava/lang/String;>;",
        // "I"], one piece per parameter.
        String[] descTypeArr = parseDesc(paramDesc);
        return parseSignature(signature, descTypeArr);
    }

    /**
     * 将方法描述的参数部分拆分为各参数类型
     *
     * @param desc
     * @return
     */
    private String[] parseDesc(String desc) {
        // Object tokens drop their trailing ';' so they can be searched as prefixes in the
        // signature, where type arguments may follow; e.g. "Ljava/util/List;[II" gives
        // ["Ljava/util/List", "[I", "I"].
        List<String> descList = new ArrayList<>();
        do {
            String firstChar = desc.substring(0, 1);
            switch (firstChar) {
                case "Z":
                case "C":
                case "B":
                case "S":
                case "I":
                case "F":
                case "J":
                case "D":
                    descList.add(firstChar);
                    desc = desc.substring(firstChar.length());
                    break;
                case "[":
                    String arrSig = parseArrDesc(desc);
                    desc = desc.substring(arrSig.length());
                    if (arrSig.endsWith(";")) {
                        arrSig = arrSig.substring(0, arrSig.length() - 1);
                    }
                    descList.add(arrSig);
                    break;
                case "L":
                    String objectSig = desc.substring(0, desc.indexOf(";"));
                    desc = desc.substring(objectSig.length() + 1);
                    descList.add(objectSig);
                    break;
            }
        } while (!"".equals(desc));
        return descList.toArray(new String[descList.size()]);
    }

    /**
     * Returns the array descriptor at the start of desc, including the ';' of an object element,
     * e.g. "[[Ljava/lang/String;I" gives "[[Ljava/lang/String;"; the caller advances by that
     * length and then strips the ';'.
     */
    private String parseArrDesc(String desc) {
        StringBuffer sb = new StringBuffer();
        boolean breakFlag = false;
        do {
            String firstChar = desc.substring(0, 1);
            int splitIndex = 1;
            switch (firstChar) {
                case "Z":
                case "C":
                case "B":
                case "S":
                case "I":
                case "F":
                case "J":
                case "D":
                case ";":
                    sb.append(firstChar);
                    breakFlag = true;
                    break;
                case "[":
                    sb.append(firstChar);
                    break;
                case "L":
                    splitIndex = desc.indexOf(";");
                    String objectSig = desc.substring(0, splitIndex);
                    sb.append(objectSig);
                    break;
            }
            desc = desc.substring(splitIndex);
        } while (!breakFlag);
        return sb.toString();
    }

    /**
     * 根据参数描述解析参数签名
     *
     * @param signature
     * @param descTypeArr
     * @return
     */
    private String[] parseSignature(String signature, String[] descTypeArr) {
        // Each piece runs from the start of the remaining signature to where the next descriptor
        // token begins, found after this token's type arguments; the last token takes the rest.
        List<String> signatureList = new ArrayList<>();
        int index = 0;
        do {
            if (index == descTypeArr.length - 1) {
                signatureList.add(signature);
                signature = "";
            } else {
                String matchDesc = descTypeArr[index];
                String lastDesc = descTypeArr[index + 1];
                int from = signature.indexOf(matchDesc) + matchDesc.length();
                // Skipping the type arguments keeps the next token from matching inside them, e.g.
                // the Integer in List<Integer> when the next parameter is also an Integer.
                if (signature.charAt(from) == '<')
                    from = skipTypeArguments(signature, from);
                int endIndex = signature.indexOf(lastDesc, from);
                String signaturePart = signature.substring(0, endIndex);

                // Fallback: a cut ending in '<' is moved to just past the first ">;" in the
                // remaining signature.
                if (signaturePart.endsWith("<"))
                    endIndex = signature.indexOf(">;") + 2;

                signaturePart = signature.substring(0, endIndex);
                signatureList.add(signaturePart);

                signature = signature.substring(endIndex);
                index++;
            }
        } while (!"".equals(signature));
        return signatureList.toArray(new String[signatureList.size()]);
    }

    /**
     * Adds at most one Upload annotation, for the first argument assignable to MultipartFile;
     * classes that fail to load print a stack trace and are skipped.
     */
    private void addUploadAnnotation(String desc, MethodVisitor methodVisitor) {
        Type[] argumentTypes = Type.getArgumentTypes(desc);
        for (Type type : argumentTypes) {
            try {
                if (!TypeUtils.isPrimitive(type) && !TypeUtils.isArray(type)) {
                    Class<?> clazz = Class.forName(type.getClassName());
                    if (MultipartFile.class.isAssignableFrom(clazz)) {
                        methodVisitor.visitAnnotation("Lcom/dravobex/api/core/annotation/Upload;", true);
                        return;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        // Completes the generated class; the method lookup map is only needed during the pass and
        // is dropped next.
        cw.visitEnd();
        methodNameMapper.clear();
        methodNameMapper = null;
    }


    private void addRequestMappingAnnotation(AnnotationVisitor av, RequestMapper requestMapper) {
        // Writes RequestMapping value as a one-element array, the form Spring's String[] value
        // attribute takes, then ends the annotation visitor passed in.
        AnnotationVisitor annotationVisitor = av.visitArray("value");
        annotationVisitor.visit(null, requestMapper.value());
        annotationVisitor.visitEnd();
        av.visitEnd();
    }

    private String getAbstractControllerDesc() {
        return "com/dravobex/api/core/enhance/controller/AbstractController";
    }

    private String getEnhanceClassDesc() {
        return "com/dravobex/api/core/controller/" + source.getSimpleName() + "ControllerEnhancedByAPICORE";
    }

    public String getEnhanceClassName() {
        // Dotted form of getEnhanceClassDesc, e.g. source Foo gives
        // com.dravobex.api.core.controller.FooControllerEnhancedByAPICORE.
        return "com.dravobex.api.core.controller." + source.getSimpleName() + "ControllerEnhancedByAPICORE";
    }

    public byte[] getClassBytes() throws IOException {
        // Reads the source class file through the system class loader's resources; flags 0 keep
        // the debug tables, so local variable names and signatures reach ParameterVisitor.
        ClassReader cr = new ClassReader(source.getName());
        // accept drives visit, visitMethod for each method and visitEnd, which fills cw and both
        // maps.
        cr.accept(this, 0);

        return cw.toByteArray();
    }

    public Map<String, String[][]> getMethodInfo() {
        // Filled only once getClassBytes has run; the same holds for getUriMethodMapping.
        return methodInfo;
    }

    public Map<String, Method> getUriMethodMapping() {
        return uriMethodMapping;
    }
}
