/*
 * Holds the result code of an RA operation and the messages derived from it; setting the code
 * looks up its base message through ICADictionary, and getMessage joins the hex code, the base
 * message and an optional extended message into one string.
 */
package com.obrenor.raapi.result;

import com.obrenor.raapi.dictionary.ICADictionary;

/**
 * 操作结果
 * <p>
 * 包含了服务器操作的返回情况
 */
public abstract class OperationResult {
	private long returnCode = 0L;
	private String baseMessage = "";
	private String extMessage = "";
	boolean success = false;

	/**
	 * A code of 0, which is also the default, always counts as success; the success flag matters
	 * only for non-zero codes.
	 */
	public boolean isSuccess() {
		if (returnCode == 0)
			return true;
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * 获取服务器操作之后，返回的结果码
	 * <p>
	 * 0为成功，其余为失败
	 * 
	 * @return long 结果码
	 */
	public long getReturnCode() {
		return returnCode;
	}

	/**
	 * 设置服务器返回的扩展信息
	 */
	public void setExtMessage(String message) {
		this.extMessage = message;
	}

	/**
	 * 获取服务器返回错误信息
	 * 
	 * @return String
	 */
	public String getMessage() {
		// The extended message is appended in brackets only when it is not "", so an ext message
		// of x yields a string ending in [x].
		return "信息码=[0x" + getHexCode() + "]，信息=[" + baseMessage + "]"
				+ ("".equals(extMessage) ? "" : "[" + extMessage + "]");
	}

	/**
	 * Description:获取OperationResult信息的基础信息
	 * 
	 * @return the baseMessage
	 */
	public String getBaseMessage() {
		return baseMessage;
	}

	/**
	 * Description:获取OperationResult信息的扩展信息
	 * 
	 * @return the extMessage
	 */
	public String getExtMessage() {
		return extMessage;
	}

	/**
	 * 获取十六进制的错误码
	 * 
	 * @return String
	 */
	public String getHexCode() {
		ICADictionary dict = new ICADictionary();
		return dict.getHexCode(returnCode);

	}

	/**
	 * 将返回码转换为说明信息
	 * 
	 * @param iReturnCode
	 *            long
	 */
	public void setReturnCode(long iReturnCode) {
		this.returnCode = iReturnCode;
		ICADictionary dict = new ICADictionary();
		this.baseMessage = dict.getMessage(iReturnCode);
	}

	public void setReturnCode(String hexCode) {
		ICADictionary dict = new ICADictionary();
		// The hex string is converted to the numeric code first because the message lookup takes
		// the long code.
		returnCode = dict.getLongCode(hexCode);
		baseMessage = dict.getMessage(returnCode);
	}

}
