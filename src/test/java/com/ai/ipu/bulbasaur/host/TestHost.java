/*
 * Spring configuration and helpers shared by all host tests. It scans the SDK package and declares
 * the IFlow beans first, second and boom, which process XML reaches through the flow attribute.
 * process builds that XML, Recorder records IpuCallBack calls, and the static trail collects flow
 * output across every container in the JVM.
 */
package com.ai.ipu.bulbasaur.host;

import com.ai.ipu.bulbasaur.sdk.IFlow;
import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 测试用宿主：扫描SDK，提供流程中使用的flow bean
 */
@Configuration
@ComponentScan("com.ai.ipu.bulbasaur.sdk")
public class TestHost {
	/** flow执行记录 */
	public static final List<String> trail = new CopyOnWriteArrayList<>();

	/**
	 * Each call builds a new container, so each one also runs the SDK's startup again.
	 */
	public static AnnotationConfigApplicationContext start() {
		return new AnnotationConfigApplicationContext(TestHost.class);
	}

	@Bean
	public IFlow first() {
		return (context, request) -> {
			// bizInfo is read from the context and is expected to be a map whose channel entry is
			// a String array, for example {"app","web"}; a missing entry fails here with a
			// NullPointerException or ClassCastException.
			String[] channel = (String[]) ((Map<?, ?>) context.get("bizInfo")).get("channel");
			trail.add("first " + String.join(",", channel) + " " + request.get("user"));
			return "one";
		};
	}

	@Bean
	public IFlow second() {
		return (context, request) -> {
			// Reads the result stored under s0; this is null unless an earlier state named s0 has
			// run a flow.
			trail.add("second " + context.get("s0"));
			return "two";
		};
	}

	@Bean
	public IFlow boom() {
		return (context, request) -> {
			// Always throws, so any process using it fails at that state.
			throw new IllegalStateException("boom");
		};
	}

	/**
	 * start -> s0 -> s1 ... -> end，节点在文档中倒序书写，运行须按path顺序
	 */
	public static String process(String name, String... flows) {
		// Trace for ("order","first","second"): after end, the loop appends s1 (second → end),
		// then s0 (first → s1), so states appear in reverse and only the paths give the run order.
		StringBuilder states = new StringBuilder("<state name=\"end\"/>");
		for (int i = flows.length - 1; i >= 0; i--) {
			// The last flow points to end, and every other flow points to the next index.
			String to = i + 1 < flows.length ? "s" + (i + 1) : "end";
			states.append("<state name=\"s" + i + "\" flow=\"" + flows[i] + "\"><paths><path to=\"" + to
					+ "\"/></paths></state>");
		}
		// The two info elements share the key channel, with values app then web.
		return "<process name=\"" + name + "\"><bizInfo><info key=\"channel\" value=\"app\"/>"
				+ "<info key=\"channel\" value=\"web\"/></bizInfo>"
				+ "<start name=\"start\"><paths><path to=\"s0\"/></paths></start>" + states + "</process>";
	}

	/**
	 * calls is a plain list, so the tests read it only after the run has finished.
	 */
	public static class Recorder implements IpuCallBack {
		public final List<String> calls = new ArrayList<>();

		@Override
		public void beginExecute(Map<String, Object> data) {
			calls.add("begin " + data.get("currentProcessName"));
		}

		@Override
		public void executeSucessed(Map<String, Object> data) {
			calls.add("success " + data.get("resultInfo"));
		}

		@Override
		public void executeFailed(Map<String, Object> data, Exception e) {
			calls.add("failed " + e.getMessage());
		}
	}
}
