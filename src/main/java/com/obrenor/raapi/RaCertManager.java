package com.obrenor.raapi;

import com.obrenor.raapi.exception.RaServiceUnavailable;
import com.obrenor.raapi.info.RenewInfo;
import com.obrenor.raapi.info.UserInfo;
import com.obrenor.raapi.result.DownloadCAResult;
import com.obrenor.raapi.result.DownloadCRLResult;
import com.obrenor.raapi.result.OperationResult;
import com.obrenor.raapi.result.PickupResult;
import com.obrenor.raapi.result.QueryResult;
import com.obrenor.raapi.result.RevokeResult;

/**
 * <p>
 * 用于RA证书的注册、更新、吊销、取回、报表等操作。
 */
public interface RaCertManager {
	/**
	 * 添加一个RA服务
	 * 
	 * @param sHost
	 *            String 主机名或IP地址
	 * @param iPort
	 *            int 端口号
	 */
	public void addRaService(String sHost, int iPort);

	/**
	 * 添加一个RA服务
	 * 
	 * @param url
	 *            类似于ica://主机:端口
	 */
	public void addRaService(String url);

	/**
	 * 为所有URL设置相同的帐号及密码哈希值，用于用户身份验证。
	 * <p>
	 * accountHash生成方法： <br>
	 * accountHash = 密码的MD5哈希值在前面追加帐号比如password哈希值为0123456789abcdef，
	 * 则accountHash为username0123456789abcdef
	 * 
	 * @param sAccountHash
	 *            String 格式是：帐号32位密码哈希值
	 */
	public void setAccountHash(String sAccountHash);

	/**
	 * 为所有URL设置相同的帐号名和原始密码
	 * 
	 * @param sAccount
	 *            String 5-15位的英文数字语法的帐号名
	 * @param sPassword
	 *            String 原始密码
	 */
	public void setAccountHash(String sAccount, String sPassword);

	/**
	 * 创建RaConnection接口实例
	 * 
	 * @param seconds
	 *            超时时间（单位为秒）
	 * 
	 * @return RaConnection
	 * @throws RaServiceUnavailable
	 *             连接到RA发生异常
	 */
	public RaConnection getRaConnection(int seconds) throws RaServiceUnavailable;

	/**
	 * 注册证书，发起注册申请
	 * 
	 * 
	 * @param user
	 * @return OperationResult 包括返回结果码和错误信息
	 */
	public OperationResult enrollCert(UserInfo user)
			throws RaServiceUnavailable;

	/**
	 * (仅用于移动证书)<br>
	 * 取回证书，只有注册或者更新时生成了pkcs10并选择了服务器端生成签名证书和加密证书，且审批通过的证书才能被成功取回<br>
	 * DESC:暂且移动设备才有此接口，或者由第三方独立开发的服务器端CSP。
	 * 
	 * @param userPassword
	 *            用户的唯一标识，必须与注册或者更新时填入的用户名和用户口令字一致。
	 * @return PickupResult 包括返回结果码和错误信息以及生成的证书
	 */
	public PickupResult pickupCert(String userPassword)
			throws RaServiceUnavailable;

	/**
	 * 更新证书
	 * <p>
	 * 更新证书流程和用户注册流程很相似
	 * 
	 * @param renew
	 *            RenewInfo 申请更新信息
	 * @return OperationResult 包括返回结果码和错误信息
	 * @throws RaServiceUnavailable
	 *             连接到RA发生异常
	 */
	public OperationResult renewCert(RenewInfo renew)
			throws RaServiceUnavailable;

	/**
	 * 吊销证书
	 * 
	 * @param serialNumber
	 *            String 证书系列号, 10进制格式为大写十六进制
	 * @param reason
	 *            String 吊销操作的理由
	 * @param password
	 *            String
	 * @return RevokeResult 包括返回结果码和错误信息
	 * @throws RaServiceUnavailable
	 *             连接到RA发生异常
	 */
	public RevokeResult revokeCert(String serialNumber, String reason,
			String password) throws RaServiceUnavailable;

	/**
	 * 根据证书序列号查询一张证书
	 * 
	 * @param serialNumber
	 *            证书序列号论16进制表示方法（大写，如：8F04CC2C）
	 * @param issuerHash
	 *            颁发CA证书的唯一标识的md5哈希值
	 * @throws RaServiceUnavailable
	 *             在调用API时发生异常
	 * @return 包括错误码和消息、查询到个数以及搜索到的证书
	 */
	public QueryResult queryCertBySerialNumber(String serialNumber,
			String issuerHash) throws RaServiceUnavailable;

	/**
	 * 根据查询条件对证书进行相应的查询
	 * 
	 * @param user
	 *            输入用于查询的截取证书中的用户信息，组织机构或不为空
	 * @param pageNo
	 *            int 页面编号
	 * @param pageSize
	 *            int 页面大小(相应结果的每页大小)
	 * @param beginTime
	 *            String Notify:此开始时间为证书今生效时间与该值的比较，证书当前有效>|证书今生效时间=|证书今生效时间<，对应的是+1|0|-1；
	 * @param endTime
	 *            String Notify:此结束时间为证书今生效时间与该值的比较，证书当前有效>|证书今生效时间=|证书今生效时间<，对应的是+1|0|-1；
	 * @param certStatus
	 *            String 证书状态过滤标记 0：移动设备 21:禁用 22:失效的 31:激活 32:锁定 others: 无
	 * @throws RaServiceUnavailable
	 *             在调用API时发生异常
	 * @return QueryResult 包括错误码和消息、查询到个数以及搜索到的证书
	 */
	public QueryResult queryCerts(UserInfo user, int pageNo, int pageSize,
			String beginTime, String endTime, String certStatus)
			throws RaServiceUnavailable;

	/**
	 * 设置请求超时时间
	 * 
	 * @param timeOut
	 *            超时时间（秒）
	 */
	public void setTimeOut(int timeOut);

	/**
	 * 下载CA证书，获取所以签名证书和加密证书
	 * 
	 * @return DownloadCAResult
	 * @throws RaServiceUnavailable
	 */
	public DownloadCAResult downloadCA() throws RaServiceUnavailable;

	/**
	 * 下载CRL证书，获取所有证书吊销列表
	 * 
	 * @return DownloadCRLResult
	 * @throws RaServiceUnavailable
	 */
	public DownloadCRLResult downloadCRL() throws RaServiceUnavailable;

	/**
	 * (仅用于移动证书)<br>
	 * 取回证书，只有注册或者更新时生成了pkcs10并选择了服务器端生成签名证书和加密证书，且审批通过的证书才能被成功取回<br>
	 * DESC:暂且移动设备才有此接口，或者由第三方独立开发的服务器端CSP。
	 * 
	 * @param certRequestID
	 *            先前注册申请或更新申请成功后的返回值
	 * @param accountName
	 *            用户在注册时填写的唯一用户名
	 * @param accountHash
	 *            用户在注册时填写的密码的md5哈希值
	 * @return PickupResult 包括返回结果码和错误信息以及生成的证书
	 */
	public PickupResult pickupCert(String certRequestID, String accountName,
			String accountHash) throws RaServiceUnavailable;
}
