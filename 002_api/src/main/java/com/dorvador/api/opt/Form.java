/*
 * Declares the two OFD form operations as singleton Operate constants, named "form.FillForm" and
 * "form.GetFields" by MixNameOperate from the group prefix "form". FillForm takes an Input
 * describing a data file and is marked @OptEke(readonly = false); GetFields takes no input and
 * yields Common.Metadata.
 */
package com.dorvador.api.opt;

import com.dorvador.api.Operate;
import com.dorvador.api.OptEke;

public final class Form {

	private static final String ROOT = "form";

	/**
	 * OFD表单主数据的文件类型
	 */
	public enum FileType {

		/**
		 * XML文件
		 */
		XML,

		/**
		 * ZIP压缩包（可以包括多层级的文件结构，解压时按照压缩文件内的结构解压）
		 */
		ZIP

	}

	/**
	 * OFD表单填充数据到文档
	 */
	public static final Operate<FillForm.Input,Boolean> FillForm = new FillForm();
	/**
	 * 获取主数据域的详细信息
	 */
	public static final Operate<Void,Common.Metadata> GetFields = new GetFields();

	//---------------------------------------已分割线---------------------------------------

	/**
	 * OFD表单填充数据到文档
	 */
	@OptEke(readonly = false)
	public static final class FillForm extends MixNameOperate<FillForm.Input,Boolean> {
		FillForm() {
			super(ROOT);
		}

		/**
		 * FileType is held as the enum, so Gson writes it as "XML" or "ZIP"; because it starts as
		 * XML, it is written even when setFileType is never called.
		 */
		public static class Input {

			/**
			 * 文件路径，格式由{@link #FileType}参数指定（必选参数）
			 */
			private String FileName;

			/**
			 * 文件类型（可选参数，默认{@link Form.FileType#XML FileType.XML}）
			 */
			private FileType FileType = Form.FileType.XML;

			/**
			 * 转换后保存文档的路径名称（可选参数）
			 */
			private String SaveFileName;

			public void setFileName(String fileName) {
				FileName = fileName;
			}

			public void setFileType(FileType fileType) {
				FileType = fileType;
			}

			public void setSaveFileName(String saveFileName) {
				SaveFileName = saveFileName;
			}
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取主数据域的详细信息
	 */
	public static final class GetFields extends MixNameOperate<Void,Common.Metadata> {
		GetFields() {
			super(ROOT);
		}
	}

}
