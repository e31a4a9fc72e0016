package com.dravobex.api.core.validation;

public interface ValidationType {
    /**
     * Used the same way as Update, for add operations.
     */
    interface Add extends ValidationType {
    }

    /**
     * 案例：
     * <pre>
     * public class User{
     *     @NotNull(groups = Update.class)
     *     @Length(min = 1, groups = Update.class)
     *     private String nickName;
     *     @Min(value = 0, groups = Update.class)
     *     private int age;
     * }
     *
     * @Validate(groups = Update.class)
     * public void updateUser(User user){
     *
     * }
     * </pre>
     */
    interface Update extends ValidationType {
    }

    /**
     * 案例：
     * <pre>
     * public class User{
     *     @NotNull(groups = Delete.class)
     *     @Length(min = 1, groups = Delete.class)
     *     private String nickName;
     *     @Min(value = 0, groups = Delete.class)
     *     private int age;
     * }
     *
     * @Validate(groups = Delete.class)
     * public void deleteUser(User user){
     *
     * }
     * </pre>
     */
    interface Delete extends ValidationType {
    }

    /**
     * Used the same way as Update, for select operations.
     */
    interface Select extends ValidationType {
    }
}
