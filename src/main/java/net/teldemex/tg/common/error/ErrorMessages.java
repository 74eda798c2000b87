/*
 * Translates error keys into user-facing Chinese error texts: the constructor fills a HashMap
 * once, and lookup resolves a key against it. An unknown key falls back to a generic server-error
 * text, so callers always get a non-null string. Each call records its result in per-instance
 * state, so one instance holds only the most recent lookup result.
 */
package net.teldemex.tg.common.error;

import java.util.HashMap;
import java.util.Map;

/** 错误消息查找表 */

public class ErrorMessages {
	/**
	 * Result of the most recent lookup call, overwritten on every call; it stays null until lookup
	 * runs once, and nothing else in this class reads it.
	 */
	private String lastMessage = null;

	/**
	 * Keys are dot-separated codes grouped by area (account, order, coupon, payment and so on);
	 * values are the texts returned to the caller. A key put twice keeps only its last value.
	 */
	private Map<String, String> messages = new HashMap<String, String>();

	/**
	 * Filling happens only here, so every instance carries the full table and nothing can add or
	 * change entries afterwards.
	 */
	public ErrorMessages() {
		messages.put("account.login.password.wrong", "登录时密码错误");
		messages.put("account.login.username.wrong", "登录时用户名错误");
		messages.put("account.login.error", "登录时出错（未知错误）");
		messages.put("account.logout.error", "登出时出错（未知错误）");
		messages.put("account.register.error", "注册时出错（未知错误）");
		messages.put("account.register.username.empty", "注册：用户名不可以为空！");
		messages.put("account.register.username.illegal", "注册：用户名不能包含特殊字符！");
		messages.put("account.register.password.empty", "注册：密码不可以为空！");
		messages.put("account.register.password.illegal", "注册：密码最少需要4位！");
		messages.put("account.register.mail.illegal", "注册：邮箱地址不正确！");
		messages.put("account.register.username.exists", "注册：用户名已经存在！");
		messages.put("account.register.mail.exists", "注册：Email 地址已经被使用！");
		messages.put("account.vfsend.error", "发送注册验证码时出现错误");
		messages.put("account.register_phone.vfcode.error",
				"手机注册时的号码或验证码错误");
		messages.put("account.register_phone.register.error",
				"手机号注册时出现错误");
		messages.put("account.register_phone.vfcode.empty", "手机注册时验证码为空");
		messages.put("account.register_phone.vfcode.first", "手机注册时验证码未发送");
		messages.put("account.register_phone.vfcode.timeout", "手机注册时验证码输入超时");
		messages.put("account.register_phone.vfcode.error.more",
				"手机注册时验证码输入错误次数过多");
		messages.put("can.not.promo.cut", "优惠码立减商品不能加购物车");
		messages.put("account.signin.param.error", "快速注册、登录：异常的参数");
		messages.put("account.signin.dynamiccode.empty", "快速注册、登录：手机验证码不能为空");
		messages.put("account.signin.phone.didnotsend",
				"快速注册、登录：此手机号码还未发送过验证码");
		messages.put("account.signin.dynamiccode.overtime",
				"快速注册、登录：验证码输入超时，请重新发起验证");
		messages.put("account.signin.dynamiccode.toomany",
				"快速注册、登录：验证码输入错误次数过多，请重新发起验证");
		messages.put("account.signin.dynamiccode.wrong",
				"快速注册、登录：验证码输入错误，请重试");
		messages.put("account.phone.format.error", "手机号格式错误");
		messages.put("account.phone.exists.error", "该手机号已经被其他账户绑定");
		messages.put("account.phone.send.error", "手机验证码刚刚已经发送过了");
		messages.put("account.vfsend.seccode.error", "图文验证码输入错误");
		messages.put("can.not.prize", "抽奖产品不能加入购物车");
		// This key is put again further down with a longer text about the user's level;
		// HashMap.put replaces the value, so lookup returns that later text, not this one.
		messages.put("order.product.buy.limit_level.false", "您的等级不够");
		
		// These four keys share texts with other keys, so the returned string alone cannot tell
		// the caller which of them was raised.
		messages.put("can.not.newbie.cut", "立减产品不能加入购物车");
		messages.put("can.not.client.cut", "立减产品不能加入购物车");
		messages.put("can.not.have.paymentlist", "该产品不允许加购物车");
		messages.put("can.not.have.expresslist", "该产品不允许加购物车");
		
		messages.put("member.scrap_password.error", "用户原始密码错误");
		messages.put("member.diffrent.password", "两次输入的密码不一致");
		messages.put("member.uc.password.fail", "UC密码修改失败");
		messages.put("server.handler.missing", "找不到相应的API处理逻辑");
		messages.put("server.handler.silence", "API处理逻辑没有返回数据");
		messages.put("params.item.missing", "API请求参数缺失");
		messages.put("client.seckey.error", "客户端密钥校验失败");
		messages.put("client.token.error", "110110110");
		messages.put("client.login.no", "客户端未登录");
		messages.put("io.protocol.found.no", "未找到对应的API字段输出协议");
		messages.put("apim.join.cross.api.cmd.error", "联合查询命令出错");
		messages.put("address.save.path.illegal", "非法的省市区信息");
		messages.put("address.save.privilege.denied", "没有保存权限（非法修改其他人的地址）");
		messages.put("address.found.no", "找不到对应的地址数据");
		messages.put("address.address.id.error", "错误的地址序号");
		messages.put("address.delete.no", "删除失败");
		messages.put("coupon.found.no", "购物券未找到");
		messages.put("coupon.user.privilege.denied", "没有查询权限（非法查询其他人的购物券）");
		messages.put("coupon.be.overdue",  "购物卷已过期");
		messages.put("coupon.be.used", "购物卷已使用");
		// Unlike the coupon keys around it, this key has no area prefix, so a caller must pass
		// exactly this string to get the expired-coupon text.
		messages.put("be-invalid", "购物券已失效");
		messages.put("coupon.access.denied", "购物券不属于您的产品");
		messages.put("coupon.password.wrong", "购物券密码错误");
		messages.put("order.address.no", "订单中没有地址信息，无法获取快递列表");
		messages.put("image.found.no", "找不到对应的图片资源");
		messages.put("order.found.no", "找不到对应的订单");
		messages.put("order.user.privilege.denied",
				"订单访问拒绝（非法操作其他人的订单）");
		messages.put("order.status.invalid", "订单状态无效（无法再进行操作）");
		messages.put("order.payment.overdue", "订单已经支付（无法再进行操作）");
		messages.put("order.product.buy.toomore"," 您一次不能购买这么多");
		messages.put("order.product.buy.limit_level.false", "您当前的用户等级不能够购买该产品！");
		messages.put("order.product.id.false", "订单产品：请选择你要购买的产品！");
		messages.put("order.product.found.no", "订单产品：没有找到相应的产品！");
		messages.put("order.product.begin.no", "订单产品：购物还没有开始哦！");
		messages.put("order.product.overdue", "订单产品：购物已经结束了哦！");
		messages.put("order.product.sellout", "订单产品：该产品已经卖完了！下次请赶早");
		messages
				.put("order.product.surplus.enough.no", "订单产品：该产品库存已经不足，请重新下单购买！");
		messages.put("order.product.bought.yes", "订单产品：您已经购买过此产品了哦！");
		messages.put("order.info.access.denied",
				"订单信息访问被拒绝（非法获取其他人的订单信息）");
		messages.put("order.create.error", "创建订单时出错（未知错误）");
		messages.put("order.put.fields.illegal", "非法的订单字段写入");
		messages
				.put("order.put.address.error",
						"向订单中写入地址信息时出错（找不到对应的地址数据或者使用了其他人的地址数据）");
		messages.put("prize.phone.binded", "此用户已经绑定了手机");
		// This entry and the duplicate-phone entry below map to the same text, so both conditions
		// look identical to the user.
		messages.put("prize.phone.binded.other", "手机号码已经被其他用户绑定");
		messages.put("prize.not.send.vcode", "手机号码还未发送过验证码");
		messages.put("prize.duplicate.phone", "手机号码已经被其他用户绑定");
		messages.put("prize.phone.checked", "手机号码已经验证过了");
		messages.put("prize.vcode.invalid", "无效的验证码");
		messages.put("prize.phone.do.not.check", "手机号码还未验证,不能参与抽奖");
		messages.put("prize.product.invalid", "产品不可购买");
		messages.put("payment.linker.error", "生成支付链接时出错");
		messages.put("payment.gateway.illegal", "无效的支付方式");
		messages
				.put("order.payment.no", "订单中没有支付方式信息，无法创建支付链接");
		messages.put("payment.callback.verify.illegal",
				"支付结果回调验证失败（支付接口不支持结果验证）");
		messages.put("product.location.point.invalid",
				"中心点坐标错误，当sort为location且location值为空的时候会触发此错误");
		messages.put("version.apk.release.no", "版本库为空（服务端没有存储任何APK文件）");
		messages.put("rebate.getsumlist.nodata", "没有对应的汇总数据");
		messages.put("rebate.getanybodylist.nodata", "没有该用户的详细数据");
	}

	/** 查找错误描述 */
	public String lookup(String key) {
		// containsKey is checked before get, so the fallback is chosen only when the key is
		// absent. A null key or a misspelled key such as "order.found" also falls through to the
		// fallback. For example, lookup("order.found.no") returns the order-not-found text, while
		// lookup("order.found") returns the generic server-error text.
		if (messages.containsKey(key))
			lastMessage = messages.get(key);
		else
			lastMessage = "服务器异常,请稍后访问";
		// The value returned is the same one just stored in lastMessage, so the field and the
		// return value always agree after each call.
		return lastMessage;
	}
}
