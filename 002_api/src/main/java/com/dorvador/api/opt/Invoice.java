/*
 * Declares two invoice operations as singleton Operate constants, named "invoice.GetInvoice" and
 * "invoice.IsInvoice" through MixNameOperate. GetInvoice takes an Integer and yields
 * Common.Metadata; IsInvoice takes no input and yields a Boolean.
 */
package com.dorvador.api.opt;

import com.dorvador.api.Operate;

/**
 * 电子发票
 */
public class Invoice {

	private static final String ROOT = "invoice";

	/**
	 * 解析OFD版式电子发票
	 */
	public static final Operate<Integer,Common.Metadata> GetInvoice = new GetInvoice();

	/**
	 * 判断是否是OFD版式电子发票
	 */
	public static final Operate<Void,Boolean> IsInvoice = new IsInvoice();

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 解析OFD版式电子发票
	 */
	public static final class GetInvoice extends MixNameOperate<Integer,Common.Metadata> {
		GetInvoice() {
			super(ROOT);
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 判断是否是OFD版式电子发票
	 */
	public static final class IsInvoice extends MixNameOperate<Void,Boolean> {
		IsInvoice() {
			super(ROOT);
		}
	}
	
	
}
