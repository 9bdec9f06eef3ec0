package unnamed;

public class StringHelper {

	private static boolean enabled = true;
	
	//Converts the string when enabled, otherwise returns it unchanged
	public static String resolveString(String input){
		if(enabled){
			return ConversationIdHelper.convert(input);
		}
		else {
			return input;
		}
	}

	
}
