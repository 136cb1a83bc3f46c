// Stands in for the CalmeTra host.
package com.calmetra.clic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptContext;
import javax.script.ScriptException;

/**
 * Compiles expressions of numbers, "strings", calls name(a, b, ...), parentheses, unary minus and
 * the binary operators of LEVELS into postfix tokens, and evaluates them.
 */
public class ExpressionEngine {

	private static final Pattern TOKEN = Pattern.compile(
	        "\\G\\s*(?:(\\d+\\.?\\d*(?:[eE][-+]?\\d+)?|\\.\\d+|\"[^\"]*\"|[A-Za-z_]\\w*|<>|!=|<=|>=|[-+*/=<>(),])|(\\S))");
	/** Binary operators, lowest precedence first. */
	private static final String[] LEVELS = { " or ", " and ", " = <> != < <= > >= ", " + - ", " * / " };
	private static final String NEGATE = "neg";

	public CompiledExpression compile(String text) throws ScriptException {
		List<String> tokens = new LinkedList<>();
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			if (matcher.group(2) != null) {
				throw new ScriptException("Unknown character " + matcher.group(2) + " in " + text);
			}
			tokens.add(matcher.group(1));
		}
		List<String> postfix = new ArrayList<>();
		parse(0, tokens, postfix);
		if (!tokens.isEmpty()) {
			throw new ScriptException("Unexpected " + tokens.get(0) + " in " + text);
		}
		return new CompiledExpression(this, postfix);
	}

	/**
	 * Moves the tokens of one operand at this precedence level from the front of tokens to postfix.
	 */
	private void parse(int level, List<String> tokens, List<String> postfix) throws ScriptException {
		if (level < LEVELS.length) {
			parse(level + 1, tokens, postfix);
			while (!tokens.isEmpty() && LEVELS[level].contains(" " + tokens.get(0).toLowerCase() + " ")) {
				String operator = tokens.remove(0).toLowerCase();
				parse(level + 1, tokens, postfix);
				postfix.add(operator);
			}
			return;
		}
		String token = tokens.isEmpty() ? "the end" : tokens.remove(0);
		if (token.equals("-")) {
			parse(level, tokens, postfix);
			postfix.add(NEGATE);
		} else if (token.equals("(")) {
			parse(0, tokens, postfix);
			expect(")", tokens);
		} else if (token.matches("[A-Za-z_]\\w*") && !tokens.isEmpty() && tokens.get(0).equals("(")) {
			tokens.remove(0);
			int arguments = 0;
			while (tokens.isEmpty() || !tokens.get(0).equals(")")) {
				if (arguments++ > 0) {
					expect(tokens.isEmpty() ? ")" : ",", tokens);
				}
				parse(0, tokens, postfix);
			}
			tokens.remove(0);
			postfix.add(token.toLowerCase() + "(" + arguments);
		} else if (token.matches("[\\d.\"].*")) {
			postfix.add(token);
		} else {
			throw new ScriptException("Missing operand before " + token);
		}
	}

	private static void expect(String token, List<String> tokens) throws ScriptException {
		if (tokens.isEmpty() || !tokens.remove(0).equals(token)) {
			throw new ScriptException("Missing " + token);
		}
	}

	/**
	 * Calls the function name, lower case, with its evaluated arguments.
	 */
	protected Object call(String name, List<Object> arguments, ScriptContext context)
	        throws ScriptException {
		throw new ScriptException("Unknown function " + name);
	}

	protected static double toNumber(Object value) throws ScriptException {
		if (value instanceof Double) {
			return (Double) value;
		}
		throw new ScriptException("Not a number: " + value);
	}

	private static double truth(boolean value) {
		return value ? 1 : 0;
	}

	public static class CompiledExpression {

		private final ExpressionEngine _engine;
		private final List<String> _parsedExpression;

		public CompiledExpression(ExpressionEngine engine, List<String> parsedExpression) {
			_engine = engine;
			_parsedExpression = parsedExpression;
		}

		public List<String> getParsedExpression() {
			return _parsedExpression;
		}

		public Object eval(ScriptContext context) throws ScriptException {
			Deque<Object> stack = new ArrayDeque<>();
			for (String token : _parsedExpression) {
				int call = token.indexOf('(');
				if (token.startsWith("\"")) {
					stack.push(token.substring(1, token.length() - 1));
				} else if (token.matches("[\\d.].*")) {
					stack.push(Double.valueOf(token));
				} else if (token.equals(NEGATE)) {
					stack.push(-toNumber(stack.pop()));
				} else if (call > 0) {
					LinkedList<Object> arguments = new LinkedList<>();
					for (int i = Integer.parseInt(token.substring(call + 1)); i > 0; i--) {
						arguments.addFirst(stack.pop());
					}
					stack.push(_engine.call(token.substring(0, call), arguments, context));
				} else {
					double b = toNumber(stack.pop());
					double a = toNumber(stack.pop());
					stack.push(switch (token) {
						case "+" -> a + b;
						case "-" -> a - b;
						case "*" -> a * b;
						case "/" -> a / b;
						case "=" -> truth(a == b);
						case "<>", "!=" -> truth(a != b);
						case "<" -> truth(a < b);
						case "<=" -> truth(a <= b);
						case ">" -> truth(a > b);
						case ">=" -> truth(a >= b);
						case "and" -> truth(a != 0 && b != 0);
						default -> truth(a != 0 || b != 0);
					});
				}
			}
			return stack.pop();
		}
	}
}
