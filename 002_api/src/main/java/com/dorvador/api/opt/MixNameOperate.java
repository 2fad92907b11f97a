/*
 * Names each operation by its group prefix, a dot and its own simple class name, for example
 * "dom.Split".
 */
package com.dorvador.api.opt;

public class MixNameOperate<I,O> extends BaseOperate<I,O> {

	private static final String SEPARATOR = ".";
	private final String name;

	MixNameOperate(String parent) {
		super(null);
		this.name = parent + SEPARATOR + this.getClass().getSimpleName();
	}

	@Override
	public String name() {
		return name;
	}

}
