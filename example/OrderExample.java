/*
 * 示例：扮演使用SDK的宿主应用。校验、保存、读取并运行命令行给出的流程xml，
 * 其后的 key=value 作为运行参数。启动命令见 README。
 */
import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.IFlow;
import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Reads a flow xml named by the first argument and turns each later key=value argument into run
 * parameters. It then validates, saves, reads back and runs the flow through the SDK bean taken
 * from a Spring context, printing each callback. The context scans the SDK package and registers
 * checkFlow before refresh, since getBean needs a refreshed context.
 */
public class OrderExample {

	public static void main(String[] args) throws Exception {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.scan("com.ai.ipu.bulbasaur.sdk");
		// 流程中 flow="checkFlow" 的节点调用这个bean
		context.registerBean("checkFlow", IFlow.class, () -> (ctx, request) -> {
			// Expects bizInfo in the flow context to be a map whose channel entry is a String
			// array, or the cast throws.
			String[] channels = (String[]) ((Map<?, ?>) ctx.get("bizInfo")).get("channel");
			String result = "checked " + request.get("user") + " for channels " + Arrays.toString(channels);
			System.out.println("checkFlow: " + result);
			return result;
		});
		context.refresh();

		IBalbasaur balbasaur = context.getBean(IBalbasaur.class);
		String xml = Files.readString(Path.of(args[0]));
		Map<String, Object> param = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			// Limit 2 splits only at the first '=', so note=a=b gives key note and value a=b; an
			// argument without '=' throws at pair[1].
			String[] pair = args[i].split("=", 2);
			param.put(pair[0], pair[1]);
		}

		System.out.println("valid: " + balbasaur.validBalbasaurXml(xml));
		balbasaur.saveBalbasaurXml(xml);
		String processName = BulbasaurSdkManager.getProcessName(xml);
		System.out.println("saved and read back:\n" + balbasaur.getBalbasaurXml(processName));
		balbasaur.runBalbasaurXml(processName, param, new IpuCallBack() {
			@Override
			public void beginExecute(Map<String, Object> data) {
				System.out.println("begin: " + data);
			}

			@Override
			public void executeSucessed(Map<String, Object> data) {
				System.out.println("result: " + data.get("resultInfo") + " " + data);
			}

			@Override
			public void executeFailed(Map<String, Object> data, Exception e) {
				System.out.println("failed: " + e.getMessage() + " " + data);
			}
		});
		context.close();
	}
}
