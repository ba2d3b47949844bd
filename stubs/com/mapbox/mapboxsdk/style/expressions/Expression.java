// Stand-in for com.mapbox.mapboxsdk.style.expressions.Expression of the Mapbox Maps SDK for Android 9.x.
// Holds the expression tree and evaluates it against a GeoJSON Feature (used by the stand-in's
// queryRenderedFeatures). As in the renderer, a 3-element comparison whose left side is a plain
// string is a legacy filter: ["==", "$type", "Point"] compares the geometry type, ["==", "$id", x] the
// id, ["==", "key", x] the property "key".
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

public class Expression {
    private final String operator;
    private final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    Expression() {
        this(null);
    }

    public static Expression literal(String value) {
        return new ExpressionLiteral(value);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression eq(Expression left, Expression right) {
        return new Expression("==", left, right);
    }

    public static Expression bool(Expression... input) {
        return new Expression("boolean", input);
    }

    public static Expression geometryType() {
        return new Expression("geometry-type");
    }

    /** Stand-in only: true when this expression, used as a layer filter, lets the feature through. */
    public boolean matches(Feature feature) {
        try {
            return Boolean.TRUE.equals(evaluate(feature));
        } catch (IllegalStateException e) {
            return false; // an evaluation error excludes the feature, as in the renderer
        }
    }

    /** Stand-in only: the value of this expression for the feature (String, Double, Boolean or null). */
    public Object evaluate(Feature feature) {
        switch (operator) {
            case "get":
                return value(feature.getProperty((String) arguments[0].evaluate(feature)));
            case "geometry-type":
                return geometryType(feature);
            case "boolean":
                for (Expression argument : arguments) {
                    Object result = argument.evaluate(feature);
                    if (result instanceof Boolean) {
                        return result;
                    }
                }
                throw new IllegalStateException("Expected value to be of type boolean");
            case "==":
            case "!=":
                Object left;
                if (arguments[0] instanceof ExpressionLiteral && ((ExpressionLiteral) arguments[0]).literal instanceof String) {
                    String key = (String) ((ExpressionLiteral) arguments[0]).literal;
                    left = "$type".equals(key) ? geometryType(feature)
                        : "$id".equals(key) ? feature.id() : value(feature.getProperty(key));
                } else {
                    left = arguments[0].evaluate(feature);
                }
                boolean equal = same(left, arguments[1].evaluate(feature));
                return "==".equals(operator) == equal;
            // Any other operator throws here, so a filter using it excludes every feature; the
            // renderer evaluates the full expression set.
            default:
                throw new IllegalStateException("Unsupported expression operator " + operator);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static String geometryType(Feature feature) {
        String type = feature.geometry() == null ? null : feature.geometry().type();
        return type != null && type.startsWith("Multi") ? type.substring(5) : type;
    }

    private static Object value(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }

    public static class ExpressionLiteral extends Expression {
        protected final Object literal;

        public ExpressionLiteral(Object literal) {
            this.literal = literal;
        }

        @Override
        public Object evaluate(Feature feature) {
            return literal instanceof Number ? (Object) ((Number) literal).doubleValue() : literal;
        }
    }
}
