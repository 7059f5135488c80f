/*
 * Generates the SQL behind BaseMapper's annotations. Each public method gets MyBatis's
 * ProviderContext and finds the domain class, which is the type argument the mapper gives
 * BaseMapper. It lists that class's non-static fields by reflection and turns class and field
 * names into table and column names through column. Plain statements come back as bare SQL. The
 * selective and batch ones are wrapped in <script> so MyBatis evaluates their if, trim, set and
 * foreach tags. The class keeps no state, so every call repeats the reflection.
 */
package com.zenbeto.cmn.dao.mapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ibatis.builder.annotation.ProviderContext;

/**
 * Builds BaseMapper's SQL from the mapper's domain class.
 */
public class BaseSqlProvider {

    /**
     * Every field is written, nulls included. Columns and #{} placeholders come from one list, so
     * they stay aligned whatever order getDeclaredFields returns.
     */
    public String insert(ProviderContext context) {
        List<String> fields = fields(context);
        return "INSERT INTO " + table(context) + " (" + columns(fields) + ") VALUES ("
                + fields.stream().map(f -> "#{" + f + "}").collect(Collectors.joining(", ")) + ")";
    }

    /**
     * Both trims loop over one field list with the same null test, so a null field drops out of
     * columns and values together. suffixOverrides strips the last comma.
     */
    public String insertSelective(ProviderContext context) {
        List<String> fields = fields(context);
        return "<script>INSERT INTO " + table(context)
                + " <trim prefix='(' suffix=')' suffixOverrides=','>"
                + fields.stream().map(f -> ifNotNull(f, column(f) + ",")).collect(Collectors.joining())
                + "</trim> <trim prefix='VALUES (' suffix=')' suffixOverrides=','>"
                + fields.stream().map(f -> ifNotNull(f, "#{" + f + "},")).collect(Collectors.joining())
                + "</trim></script>";
    }

    public String selectById(ProviderContext context) {
        return "SELECT * FROM " + table(context) + " WHERE id = #{id}";
    }

    /**
     * The id field is kept out of SET and used only in WHERE. A JlMtaskMsg record yields pairs
     * such as task_no = #{taskNo}, then WHERE id = #{id}.
     */
    public String updateById(ProviderContext context) {
        return "UPDATE " + table(context) + " SET " + fields(context).stream().filter(f -> !"id".equals(f))
                .map(f -> column(f) + " = #{" + f + "}").collect(Collectors.joining(", ")) + " WHERE id = #{id}";
    }

    /**
     * <set> adds the SET keyword and removes the comma left by the last non-null field.
     */
    public String updateByIdSelective(ProviderContext context) {
        return "<script>UPDATE " + table(context) + " <set>" + fields(context).stream().filter(f -> !"id".equals(f))
                .map(f -> ifNotNull(f, column(f) + " = #{" + f + "},")).collect(Collectors.joining())
                + "</set> WHERE id = #{id}</script>";
    }

    public String deleteById(ProviderContext context) {
        return "DELETE FROM " + table(context) + " WHERE id = #{id}";
    }

    /**
     * MyBatis exposes a lone List argument under the name list. Each element becomes one
     * parenthesised row, so three records give three rows in a single INSERT.
     */
    public String batchSave(ProviderContext context) {
        List<String> fields = fields(context);
        return "<script>INSERT INTO " + table(context) + " (" + columns(fields)
                + ") VALUES <foreach collection='list' item='item' separator=','>("
                + fields.stream().map(f -> "#{item." + f + "}").collect(Collectors.joining(", "))
                + ")</foreach></script>";
    }

    private static String ifNotNull(String field, String text) {
        return "<if test='" + field + " != null'>" + text + "</if>";
    }

    private static Class<?> domain(ProviderContext context) {
        // Only interfaces the mapper declares directly are checked. JlMtaskMapper resolves to
        // JlMtask, while a mapper reaching BaseMapper through another interface ends at the throw.
        for (Type type : context.getMapperType().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == BaseMapper.class) {
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalStateException(context.getMapperType() + " does not extend BaseMapper");
    }

    private static String table(ProviderContext context) {
        return column(domain(context).getSimpleName());
    }

    private static List<String> fields(ProviderContext context) {
        List<String> names = new ArrayList<>();
        for (Field field : domain(context).getDeclaredFields()) {
            // Static fields are skipped so constants never become columns, but every instance
            // field is mapped.
            if (!Modifier.isStatic(field.getModifiers())) {
                names.add(field.getName());
            }
        }
        return names;
    }

    private static String columns(List<String> fields) {
        return fields.stream().map(BaseSqlProvider::column).collect(Collectors.joining(", "));
    }

    /** taskNo becomes task_no, JlMtask becomes jl_mtask. */
    static String column(String name) {
        // The lookbehind stops the first capital from gaining a leading underscore. Digits are not
        // split off, so randomTitle1 becomes random_title1.
        return name.replaceAll("(?<!^)([A-Z])", "_$1").toLowerCase();
    }
}
