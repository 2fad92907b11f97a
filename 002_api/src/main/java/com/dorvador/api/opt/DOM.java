/*
 * Declares the document operations on OFD files as singleton Operate constants, one per nested
 * class, each built with the group prefix "dom" so MixNameOperate names it, for example
 * "dom.Split". The nested classes mostly supply typed input and output holders; the only
 * operation-level override is GetPageInfo.serialize, which turns a zero-based page index into a
 * one-based one before handing it to IOU, and all other operation behaviour is inherited. When
 * these holders go through Gson's reflective handling in IOU, each private field name becomes its
 * JSON key and null fields are left out, because that Gson is built without serializeNulls.
 */
package com.dorvador.api.opt;

import com.dorvador.api.Operate;
import com.dorvador.api.OptEke;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 有关版面文档的信息获取、修改<br/>
 * 只能操作ofd文档，无法操作pdf、swd等格式，<br/>
 * 无法处理xml文件，<br/>
 * 不处理含编辑权限的板式文档，<br/>
 * xml文件打开后会被自动转换为带一页用水印的ofd文件，所以xml打开后除关闭外的一切操作等同于ofd文件
 */
public final class DOM {

	/**
	 * Group prefix that every constructor below passes up, so MixNameOperate builds names such as
	 * "dom.GetPageCount"; changing it renames every operation here at once.
	 */
	private static final String ROOT = "dom";

	/**
	 * 获取文档页数
	 */
	public static final Operate<Void,Integer> GetPageCount = new GetPageCount();
	/**
	 * 获取指定页面基本信息
	 */
	public static final Operate<Integer,GetPageInfo.Output> GetPageInfo = new GetPageInfo();
	/**
	 * 获取所有页面基本信息
	 */
	public static final Operate<Void,List<GetPageInfo.Output>> GetAllPageInfo = new GetAllPageInfo();
	/**
	 * 导出图片
	 */
	public static final Operate<Export.Input,Boolean> Export = new Export();
	/**
	 * 获取所有元数据
	 */
	public static final Operate<Void,Common.Metadata> GetAllMetadata = new GetAllMetadata();
	/**
	 * 获取标准元数据
	 */
	public static final Operate<Void,Common.Metadata> GetStandardMetadata = new GetStandardMetadata();
	/**
	 * 获取自定义元数据
	 */
	public static final Operate<Void,Common.Metadata> GetCustomMetadata = new GetCustomMetadata();
	/**
	 * 获取附件总数
	 */
	public static final Operate<Void,Integer> GetAttachmentCount = new GetAttachmentCount();
	/**
	 * 获取附件信息
	 */
	public static final Operate<GetAttachmentInfo.Input,GetAttachmentInfo.Output> GetAttachmentInfo = new GetAttachmentInfo();
	/**
	 * 导出附件
	 */
	public static final Operate<ExportAttachment.Input,Boolean> ExportAttachment = new ExportAttachment();
	/**
	 * 移除附件
	 */
	public static final Operate<RemoveAttachment.Input,Boolean> RemoveAttachment = new RemoveAttachment();
	/**
	 * 添加附件
	 */
	public static final Operate<AddAttachment.Input,Boolean> AddAttachment = new AddAttachment();
	/**
	 * 查找替换文本
	 */
	public static final Operate<Replace.Input,Integer> Replace = new Replace();
	/**
	 * 拆分文档
	 */
	public static final Operate<Split.Input,Integer> Split = new Split();
	/**
	 * 插入文档
	 */
	public static final Operate<InsertDocument.Input,Boolean> InsertDocument = new InsertDocument();
	/**
	 * 创建目录页
	 */
	public static final Operate<CreateCatalogPages.Input,Boolean> CreateCatalogPages = new CreateCatalogPages();
	/**
	 * 获取目录书签信息
	 */
	public static final Operate<GetCustomTags.Input,Common.Metadata> GetCustomTags = new GetCustomTags();
	/**
	 * 合并文档
	 */
	public static final Operate<MergeDocument.Input,Boolean> MergeDocument = new MergeDocument();
	/**
	 * 获取文档文字
	 */
	public static final Operate<Common.Range,List<GetDocumentText.Output>> GetDocumentText = new GetDocumentText();
	/**
	 * 选定文本
	 */
	public static final Operate<SelectText.Input,SelectText.Output> SelectText = new SelectText();
	/**
	 * 设置模板
	 */
	public static final Operate<MakeTemplate.Input,Boolean> MakeTemplate = new MakeTemplate();

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取文档页数
	 */
	public static class GetPageCount extends MixNameOperate<Void,Integer> {
		GetPageCount() {
			// Takes no input (Void) and yields an Integer; nothing is overridden, so serialization
			// and naming come from the superclasses.
			super(ROOT);
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取指定页面基本信息
	 */
	public static class GetPageInfo extends MixNameOperate<Integer,GetPageInfo.Output> {
		GetPageInfo() {
			super(ROOT);
		}

		/**
		 * Shifts the caller's zero-based page index to one-based before sending, so page 0 goes
		 * out as "1", because IOU.serialize writes an Integer as plain JSON. The pre-increment
		 * unboxes the argument, so a null input throws NullPointerException here and never reaches
		 * IOU's null branch.
		 */
		@Override
		public String serialize(Integer input) {
			return IOU.serialize(++input);
		}

		/**
		 * There are no setters, so Width, Height and Rotate only get values reflectively, as Gson
		 * does when it reads reply keys with the same names; a key missing from the reply leaves
		 * its field null.
		 */
		public static class Output {
			/**
			 * 页面宽度
			 */
			private Float Width;
			/**
			 * 页面高度
			 */
			private Float Height;
			/**
			 * 页面旋转角度
			 */
			private Float Rotate;

			public Float getWidth() {
				return Width;
			}

			public Float getHeight() {
				return Height;
			}

			public Float getRotate() {
				return Rotate;
			}
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取所有页面基本信息
	 */
	public static class GetAllPageInfo extends MixNameOperate<Void,List<GetPageInfo.Output>> {
		/**
		 * Reuses GetPageInfo.Output as its list element type, so any change to that class changes
		 * this result as well.
		 */
		GetAllPageInfo() {
			super(ROOT);
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 导出图片
	 */
	public static class Export extends MixNameOperate<Export.Input,Boolean> {
		/**
		 * Private, unlike the other constructors here, yet the DOM.Export constant can still call
		 * it because a nested class shares access with its outer class.
		 */
		private Export() {
			super(ROOT);
		}

		public static class Input {

			/**
			 * Resolves the target to an absolute path at construction time, so a relative File is
			 * fixed against the JVM's working directory at that moment, not when the export runs;
			 * a null target throws NullPointerException.
			 */
			public Input(File target) {
				this._target = target.getAbsolutePath();
			}

			/**
			 * Set only by the constructor; Gson still writes final fields, so this goes out under
			 * the key "_target".
			 */
			private final String _target;

			/**
			 * 导出类型，目前仅支持JPG（必选参数）
			 */
			private Common.DestType DestType = Common.ExportType.JPG;
			/**
			 * 导出页面范围，如：1-2,4,6-8（可选参数）
			 */
			private Common.Range PageRange = Common.Range.ALL;
			/**
			 * 导出的文件名前缀（可选参数）
			 */
			private String FileName;
			/**
			 * 导出图片的图像控制选项（可选参数）
			 */
			private ImageOption ImageOptions;
			/**
			 * ConvertOptions参数
			 */
			private ConvertOptions ConvertOptions;

			/**
			 * 设置导出图片的类型
			 */
			public void setDestType(Common.DestType destType) {
				DestType = destType;
			}

			/**
			 * 设置导出页面范围
			 */
			public void setPageRange(Common.Range pageRange) {
				// Replaces the Common.Range.ALL default; passing null clears it, and the key is
				// then left out of the Gson output.
				PageRange = pageRange;
			}

			/**
			 * 设置导出图片的名字前缀
			 */
			public void setFileName(String fileName) {
				FileName = fileName;
			}

			/**
			 * 设置导出图片的控制选项
			 */
			public void setImageOptions(ImageOption imageOptions) {
				ImageOptions = imageOptions;
			}

			/**
			 * 设置ConvertOptions参数
			 */
			public void setConvertOptions(ConvertOptions convertOptions) {
				ConvertOptions = convertOptions;
			}

			/**
			 * Dpi is a primitive int, so its default 96 is always written; the boxed PageZoom,
			 * ImageWidth and ImageHeight stay null and are left out until set, while the two
			 * boolean flags are primitives and are always written, as false unless set.
			 */
			public static class ImageOption {
				/**
				 * 导出图片时的dpi（可选参数，最小为96，默认96）
				 */
				private int Dpi = 96;
				/**
				 * 导出图片时页面缩放比例（可选参数，百分数，默认200）
				 */
				private Integer PageZoom;
				/**
				 * 导出图片时的宽度（可选参数，像素，缩放目标图像大小）
				 */
				private Integer ImageWidth;
				/**
				 * 导出图片时的高度（可选参数，像素，缩放目标图像大小）
				 */
				private Integer ImageHeight;
				/**
				 * 多个图片是否用一个文件表示（可选参数，默认false）
				 */
				private boolean OneFile;
				/**
				 * 是否包含alpha通道（可选参数，默认false）
				 */
				private boolean WithAlpha;

				public void setDpi(int dpi) {
					// Stored without a range check, so a value below the documented minimum of 96
					// is kept and sent unchanged.
					Dpi = dpi;
				}

				/**
				 * These setters take int and autobox it, so once a value is set it can't be
				 * cleared back to null through them.
				 */
				public void setPageZoom(int pageZoom) {
					PageZoom = pageZoom;
				}

				public void setImageWidth(int imageWidth) {
					ImageWidth = imageWidth;
				}

				public void setImageHeight(int imageHeight) {
					ImageHeight = imageHeight;
				}

				public boolean isOneFile() {
					return OneFile;
				}

				public void setOneFile(boolean oneFile) {
					OneFile = oneFile;
				}

				public void setWithAlpha(boolean withAlpha) {
					WithAlpha = withAlpha;
				}
			}

			/**
			 * Every field is boxed and starts null, so only the options that were set appear in
			 * the output; the two enum-backed options are held as their toString text, not as
			 * enums.
			 */
			public static class ConvertOptions {
				/**
				 * 指定打印质量或存储质量（可选参数，默认Print）{@link PurposeModeType}
				 */
				private String PurposeMode;
				/**
				 * 将文字转成路径（可选参数，默认false）
				 */
				private Boolean TextAaPath;
				/**
				 * 自动居中（可选参数，默认false）
				 */
				private Boolean AutoCenter;
				/**
				 * 是否自动旋转（可选参数，默认false）
				 */
				private Boolean AutoRotate;
				/**
				 * 使用页面边界作为裁切（可选参数，默认true）
				 */
				private Boolean UseBoundaryAsClip;
				/**
				 * 字体嵌入方式（可选参数，默认Specified）{@link EmbedFontType}
				 */
				private String EmbedFontStrategy;
				/**
				 * 创建alpha图像（可选参数，默认false）
				 */
				private Boolean CreateAlphaImage;
				/**
				 * 压缩内容流（可选参数，默认false）
				 */
				private Boolean CompressContent;
				/**
				 * 生成pdf文件是否添加加密信息（可选参数，默认false）
				 */
				private Boolean AddCEBEncryptInfo;
				/**
				 * 是否支持混合模式（可选参数，默认false）
				 */
				private Boolean SupportBlendMode;
				/**
				 * 注释是否作为渲染对象（可选参数，默认false）
				 */
				private Boolean AnnotAsPageObject;
				/**
				 * 是否创建颜色空间（可选参数，默认true）
				 */
				private Boolean CreateColorspace;

				/**
				 * 设置指定打印质量或存储质量
				 */
				public void setPurposeMode(PurposeModeType purposeMode) {
					// Stores toString instead of the enum, so PurposeModeType.store is sent as
					// "Store" and not as its constant name "store"; a null argument throws
					// NullPointerException.
					PurposeMode = purposeMode.toString();
				}

				/**
				 * 设置将文字转成路径
				 */
				public void setTextAaPath(Boolean textAaPath) {
					TextAaPath = textAaPath;
				}

				/**
				 * 设置自动居中
				 */
				public void setAutoCenter(Boolean autoCenter) {
					AutoCenter = autoCenter;
				}

				/**
				 * 设置是否自动旋转
				 */
				public void setAutoRotate(Boolean autoRotate) {
					AutoRotate = autoRotate;
				}

				/**
				 * 设置使用页面边界作为裁切
				 */
				public void setUseBoundaryAsClip(Boolean useBoundaryAsClip) {
					UseBoundaryAsClip = useBoundaryAsClip;
				}

				/**
				 * 设置字体嵌入方式
				 */
				public void setEmbedFontStrategy(EmbedFontType embedFontStrategy) {
					// Same conversion as setPurposeMode: EmbedFontType.keeporiginal is stored as
					// "KeepOriginal", and a null argument throws NullPointerException.
					EmbedFontStrategy = embedFontStrategy.toString();
				}

				/**
				 * 设置创建alpha图像
				 */
				public void setCreateAlphaImage(Boolean createAlphaImage) {
					CreateAlphaImage = createAlphaImage;
				}

				/**
				 * 设置压缩内容流
				 */
				public void setCompressContent(Boolean compressContent) {
					CompressContent = compressContent;
				}

				/**
				 * 设置生成pdf文件是否添加加密信息
				 */
				public void setAddCEBEncryptInfo(Boolean addCEBEncryptInfo) {
					AddCEBEncryptInfo = addCEBEncryptInfo;
				}

				/**
				 * 设置是否支持混合模式
				 */
				public void setSupportBlendMode(Boolean supportBlendMode) {
					SupportBlendMode = supportBlendMode;
				}

				/**
				 * 设置注释是否作为渲染对象
				 */
				public void setAnnotAsPageObject(Boolean annotAsPageObject) {
					AnnotAsPageObject = annotAsPageObject;
				}

				/**
				 * 设置是否创建颜色空间
				 */
				public void setCreateColorspace(Boolean createColorspace) {
					CreateColorspace = createColorspace;
				}
			}

			/**
			 * Only toString yields the capitalized text that ConvertOptions stores; code that
			 * calls name() on these constants gets the lower-case spelling instead.
			 */
			public enum PurposeModeType {
				print {
					@Override
					public String toString() {
						return "Print";
					}
				},
				store {
					@Override
					public String toString() {
						return "Store";
					}
				},;
			}

			public enum EmbedFontType {
				specified {
					@Override
					public String toString() {
						return "Specified";
					}
				},
				keeporiginal {
					@Override
					public String toString() {
						return "KeepOriginal";
					}
				},
				all {
					@Override
					public String toString() {
						return "All";
					}
				},;

			}
		}

	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取所有元数据
	 */
	public static class GetAllMetadata extends MixNameOperate<Void,Common.Metadata> {
		GetAllMetadata() {
			// The three metadata reads share Common.Metadata as their result and differ only in
			// class name, which becomes the operation name, here "dom.GetAllMetadata".
			super(ROOT);
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取标准元数据
	 */
	public static class GetStandardMetadata extends MixNameOperate<Void,Common.Metadata> {
		GetStandardMetadata() {
			super(ROOT);
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取自定义元数据
	 */
	public static class GetCustomMetadata extends MixNameOperate<Void,Common.Metadata> {
		GetCustomMetadata() {
			super(ROOT);
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取附件总数
	 */
	public static class GetAttachmentCount extends MixNameOperate<Void,Integer> {
		GetAttachmentCount() {
			// Takes no input and yields an Integer, using only inherited behaviour under the name
			// "dom.GetAttachmentCount".
			super(ROOT);
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取附件信息
	 */
	public static class GetAttachmentInfo extends MixNameOperate<GetAttachmentInfo.Input,GetAttachmentInfo.Output> {
		GetAttachmentInfo() {
			super(ROOT);
		}

		/**
		 * Range starts as Common.Range.ALL, so an Input that never calls setRange asks about every
		 * attachment.
		 */
		public static class Input {
			/**
			 * 附件序号（可选， 非法数据按all处理）
			 */
			private Common.Range Range = Common.Range.ALL;

			public void setRange(Common.Range range) {
				Range = range;
			}
		}

		/**
		 * No setters exist here or in Attachment, so the list and its entries are filled only
		 * reflectively from the reply, and an absent key leaves null.
		 */
		public static class Output {
			/**
			 * 各个附件信息
			 */
			private List<Attachment> Attachments;

			public List<Attachment> getAttachments() {
				return Attachments;
			}

			/**
			 * Index, Size and Visible are boxed, so a reply lacking them leaves null rather than 0
			 * or false, and a caller that unboxes a getter result must check for null first.
			 */
			public static class Attachment {
				/**
				 * 文件生成时间
				 */
				private String CreationDate;
				/**
				 * 文件的存放位置
				 */
				private String FileLoc;
				/**
				 * 文件格式类型
				 */
				private String Format;
				/**
				 * 附件的序号
				 */
				private Integer Index;
				/**
				 * 附件名称
				 */
				private String Name;
				/**
				 * 文件的字节数（单位：B）
				 */
				private Float Size;
				/**
				 * 页面可见性
				 */
				private Boolean Visible;

				public String getCreationDate() {
					return CreationDate;
				}

				public String getFileLoc() {
					return FileLoc;
				}

				public String getFormat() {
					return Format;
				}

				public Integer getIndex() {
					return Index;
				}

				public String getName() {
					return Name;
				}

				public Float getSize() {
					return Size;
				}

				public Boolean getVisible() {
					return Visible;
				}
			}
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 导出附件
	 */
	public static class ExportAttachment extends MixNameOperate<ExportAttachment.Input,Boolean> {
		ExportAttachment() {
			super(ROOT);
		}

		/**
		 * Both fields are boxed and start null, so unless setIndex or setFileName is called that
		 * key is not written at all.
		 */
		public static class Input {
			/**
			 * 导出附件的序号（可选参数、默认为0）
			 */
			private Integer Index;
			/**
			 * 导出的文件名前缀（可选参数）
			 */
			private String FileName;

			public void setIndex(Integer index) {
				Index = index;
			}

			public void setFileName(String fileName) {
				FileName = fileName;
			}
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 移除附件
	 */
	@OptEke(readonly = false)
	public static class RemoveAttachment extends MixNameOperate<RemoveAttachment.Input,Boolean> {
		RemoveAttachment() {
			super(ROOT);
		}

		/**
		 * Range starts as ALL, so an Input created without a setRange call targets every
		 * attachment for removal.
		 */
		public static class Input {
			/**
			 * 移除的附件序号（可选。非法数据全部移除）
			 */
			private Common.Range Range = Common.Range.ALL;

			public void setRange(Common.Range range) {
				Range = range;
			}
		}

	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 添加附件
	 */
	@OptEke(readonly = false)
	public static class AddAttachment extends MixNameOperate<AddAttachment.Input,Boolean> {
		AddAttachment() {
			super(ROOT);
		}

		/**
		 * Visible starts as Boolean.TRUE, so it is written as true even when setVisible is never
		 * called; setVisible(null) drops the key instead.
		 */
		public static class Input {
			/**
			 * 添加的附件的路径（必选）
			 */
			private String FileName;
			/**
			 * 添加的附件标题（可选参数）
			 */
			private String Title;
			/**
			 * 添加的附件类型（可选参数）
			 */
			private String Format;
			/**
			 * 添加的附件可见性（可选参数）
			 */
			private Boolean Visible = true;

			public void setFileName(String fileName) {
				FileName = fileName;
			}

			public void setTitle(String title) {
				Title = title;
			}

			public void setFormat(String format) {
				Format = format;
			}

			public void setVisible(Boolean visible) {
				Visible = visible;
			}
		}

	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 查找替换文本
	 */
	@OptEke(readonly = false)
	public static class Replace extends MixNameOperate<Replace.Input,Integer> {
		Replace() {
			super(ROOT);
		}

		/**
		 * Field names here are lower-case, so the Gson keys are "source", "target" and "style",
		 * unlike the capitalized keys of the other inputs in this file.
		 */
		public static class Input {
			/**
			 * 被替换的源，可替换多个
			 */
			private List<Source> source;
			/**
			 * 替换到的目标
			 */
			private String target;
			/**
			 * 替换后的样式（可选参数，默认取源样式）
			 */
			private String style;

			public void setSource(List<Source> source) {
				this.source = source;
			}

			public void setTarget(String target) {
				this.target = target;
			}

			public void setStyle(String style) {
				this.style = style;
			}

			/**
			 * Each entry serializes as an object with one key, for example new Source("abc")
			 * becomes {"text":"abc"}, so two sources give an array of two such objects.
			 */
			public static class Source {

				/**
				 * 被替换的文本
				 */
				private final String text;

				public Source(String text) {
					this.text = text;
				}

			}
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 拆分文档
	 */
	@OptEke(readonly = false)
	public static class Split extends MixNameOperate<Split.Input,Integer> {
		Split() {
			super(ROOT);
		}

		/**
		 * Holds both the deprecated src, srctype and style fields and the current DestDir,
		 * DestType, Name, Step and Range; Gson writes whichever are non-null, so old and new keys
		 * go out together if both kinds of setter are used.
		 */
		public static class Input {
			@Deprecated
			private String src;
			@Deprecated
			private String srctype;
			@Deprecated
			private Style style;
			/**
			 * 导出的文件路径
			 */
			private String DestDir;
			/**
			 * 导出的文件类型(目前仅支持pdf)
			 */
			private String DestType;
			/**
			 * 导出的文件名前缀
			 */
			private String Name;
			/**
			 * 导出的页面步长
			 */
			private Integer Step;
			/**
			 * 导出的页面范围,为空导出全部
			 */
			private Common.Range Range;

			@Deprecated
			public void setSrc(String src) {
				this.src = src;
			}

			@Deprecated
			public void setSrctype(String srctype) {
				this.srctype = srctype;
			}

			@Deprecated
			public void setStyle(Style style) {
				this.style = style;
			}

			/**
			 * Deprecated holder whose keys are lower-case and whose step is kept as text rather
			 * than as a number.
			 */
			@Deprecated
			public static class Style {
				private String desttype;
				private String dest;
				private String format;
				private String step;
				private Common.Range range;

				public void setDesttype(String desttype) {
					this.desttype = desttype;
				}

				public void setDest(String dest) {
					this.dest = dest;
				}

				public void setFormat(String format) {
					this.format = format;
				}

				public void setStep(int step) {
					// Turns the number into text, so 5 is stored and written as "5", unlike
					// Input.Step, which holds an Integer.
					this.step = String.valueOf(step);
				}

				public void setRange(Common.Range range) {
					this.range = range;
				}
			}


			/**
			 * Passing null leaves Range out of the Gson output.
			 */
			public void setRange(Common.Range range) {
				Range = range;
			}


			public void setDestDir(String destDir) {
				DestDir = destDir;
			}

			public void setDestType(String destType) {
				DestType = destType;
			}

			public void setName(String name) {
				Name = name;
			}

			public void setStep(String step) {
				// Parses with Integer.valueOf: "3" sets 3, while null, "" or "3.5" throws
				// NumberFormatException and leaves Step unchanged.
				Step = Integer.valueOf(step);
			}

			public void setStep(int step) {
				// Int overload; both setStep overloads end in the same Integer field, so whichever
				// is called last wins.
				Step = step;
			}

		}
	}

	//---------------------------------------已分割线---------------------------------------

	public enum RangeType {
		/**
		 * 全部
		 */
		all,
		/**
		 * 偶数页
		 */
		even,
		/**
		 * 奇数页
		 */
		odd,
		/**
		 * 自定义
		 */
		range
	}

	/**
	 * 插入文档
	 */
	@OptEke(readonly = false)
	public static class InsertDocument extends MixNameOperate<InsertDocument.Input,Boolean> {
		InsertDocument() {
			super(ROOT);
		}

		/**
		 * InsertIndex is a primitive, so its default -1 is always written; RangeType is held as
		 * the enum and written by Gson under its constant name, for example RangeType.even as
		 * "even", while Mode is a String and is written only after setMode.
		 */
		public static class Input {

			/**
			 * 将要插入的文档文件路径（必选参数）
			 */
			private String OtherFile;
			/**
			 * 将要插入的文档密码（可选参数）
			 */
			private String Password;
			/**
			 * 插入的位置，指定插入的页的前一页，默认插入到文档末尾（可选参数）
			 */
			private int InsertIndex = -1;
			/**
			 * 待插入的页面类型（可选参数、默认为all）{@link DOM.RangeType}
			 */
			private RangeType RangeType = DOM.RangeType.all;
			/**
			 * 待插入的页面范围（可选参数、页面序号为从1开始、非法数据按all处理、RangeType为range时必选）
			 */
			private Common.Range Range;
			/**
			 * 插入模式（默认{@link Mode#OFDMerger}）
			 */
			private String Mode;

			public void setOtherFile(String otherFile) {
				OtherFile = otherFile;
			}

			public void setPassword(String password) {
				Password = password;
			}

			public void setInsertIndex(int insertIndex) {
				InsertIndex = insertIndex;
			}

			public void setRangeType(RangeType rangeType) {
				RangeType = rangeType;
			}

			public void setRange(Common.Range range) {
				Range = range;
			}

			public void setMode(Mode mode) {
				// Stores name(), so Mode.APIMerger is sent as "APIMerger"; a null mode throws
				// NullPointerException.
				Mode = mode.name();
			}
		}

		public enum Mode {
			OFDMerger,
			APIMerger
		}

	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 创建目录页
	 */
	@OptEke(readonly = false)
	public static class CreateCatalogPages extends MixNameOperate<CreateCatalogPages.Input,Boolean> {
		CreateCatalogPages() {
			super(ROOT);
		}

		/**
		 * FontSize, Step and LineSpace are primitive floats with defaults 4, 7 and 3, so they are
		 * always written; FontName is the only field here that can be absent.
		 */
		public static class Input {
			/**
			 * 目录页的字体（可选参数，默认宋体）
			 */
			private String FontName;
			/**
			 * 目录页的字体大小（可选参数，默认为4）
			 */
			private float FontSize = 4.0f;
			/**
			 * 两行目录项间间距（可选参数，默认为7）
			 */
			private float Step = 7.0f;
			/**
			 * 一行目录项生成的内容间距（可选参数，默认为3）
			 */
			private float LineSpace = 3.0f;

			public void setFontName(String fontName) {
				FontName = fontName;
			}

			public void setFontSize(float fontSize) {
				FontSize = fontSize;
			}

			public void setStep(float step) {
				Step = step;
			}

			public void setLineSpace(float lineSpace) {
				LineSpace = lineSpace;
			}
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取目录书签信息
	 */
	public static class GetCustomTags extends MixNameOperate<GetCustomTags.Input,Common.Metadata> {
		GetCustomTags() {
			super(ROOT);
		}

		public static class Input {
			/**
			 * 显示目录项模式（可选参数，默认{@link Mode#DetailMode}）
			 */
			private String Mode;

			public void setMode(Mode mode) {
				// Stores name(), for example Mode.SimpleMode as "SimpleMode"; until this is called
				// Mode stays null and is not written, and a null argument throws
				// NullPointerException.
				Mode = mode.name();
			}
		}

		public enum Mode {

			DetailMode,//真实模式

			SimpleMode,//简单模式，当无真实模式时使用(无下级目录、无页码，有标题)

		}

	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 合并文档
	 */
	@OptEke(readonly = false)
	public static class MergeDocument extends MixNameOperate<MergeDocument.Input,Boolean> {
		MergeDocument() {
			super(ROOT);
		}

		public static class Input {
			/**
			 * The attached value is kept as given, with no path resolution, unlike Export.Input,
			 * which makes its File absolute.
			 */
			public Input(String attached) {
				_attached = attached;
			}

			/**
			 * Set only by the constructor, since no setter touches it, and written under the key
			 * "_attached".
			 */
			private String _attached;

			/**
			 * 指定合并的范围（可选参数）
			 */
			private Common.Range PageRange;
			/**
			 * 指定附加到某页时合并（可选参数）
			 */
			private int InsertToIndex = -1;

			public void setPageRange(Common.Range pageRange) {
				PageRange = pageRange;
			}

			/**
			 * InsertToIndex is a primitive, so its default -1 is always written, even when this
			 * setter is never called.
			 */
			public void setInsertToIndex(int insertToIndex) {
				InsertToIndex = insertToIndex;
			}
		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 获取文档文字
	 */
	public static class GetDocumentText extends MixNameOperate<Common.Range,List<GetDocumentText.Output>> {
		/**
		 * Takes a bare Common.Range as its input rather than a wrapper Input class, and yields a
		 * list of Output entries.
		 */
		GetDocumentText() {
			super(ROOT);
		}

		/**
		 * PageIndex is a primitive int, so a reply entry missing it reads as 0, not null.
		 */
		public static class Output {
			/**
			 * 对应PageText文本所在的页面序号
			 */
			private int PageIndex;
			/**
			 * 文档文字
			 */
			private String PageText;

			public int getPageIndex() {
				return PageIndex;
			}

			public String getPageText() {
				return PageText;
			}

		}
	}

	//---------------------------------------已分割线---------------------------------------

	/**
	 * 选定文本
	 */
	public static class SelectText extends MixNameOperate<SelectText.Input,SelectText.Output> {
		SelectText() {
			super(ROOT);
		}

		/**
		 * SelectLine and SelectRect are the values meant for Mode; setMode stores any int without
		 * checking it against them.
		 */
		public static class Input {
			/**
			 * 选定文本方式为直线模式
			 */
			public static final int SelectLine = 0;
			/**
			 * 选定文本方式为矩形框模式
			 */
			public static final int SelectRect = 1;
			/**
			 * 选定的页面序号（必选参数）
			 */
			private int PageIndex;
			/**
			 * 选定文本方式（必选参数）
			 */
			private int Mode;
			/**
			 * 选定文本范围（必选参数）
			 */
			private float[][] Boundary;

			public void setPageIndex(int pageIndex) {
				// Stores the given index plus one, so a caller's page 0 is kept and sent as 1, the
				// same shift GetPageInfo.serialize applies.
				PageIndex = ++pageIndex;
			}

			public void setMode(int mode) {
				Mode = mode;
			}

			public void addBoundary(Common.Rect boundary) {
				// toArray runs first, so a null argument throws NullPointerException before
				// Boundary is touched.
				float[] rect = boundary.toArray();
				// With no calls Boundary stays null and is left out of the Gson output; the first
				// call creates a one-row array.
				if (Boundary == null) {
					Boundary = new float[][]{
							rect
					};
				} else {
					// Arrays have a fixed size, so each later call copies the rows into a list,
					// adds the new one and turns it back into an array: after three calls Boundary
					// holds three rows in call order.
					List<float[]> list = new ArrayList<>(Arrays.asList(Boundary));
					list.add(rect);
					Boundary = list.toArray(new float[][]{});
				}
			}
		}

		public static class Output {
			/**
			 * 选定的Text
			 */
			private List<Text> Text;

			public List<Text> getText() {
				return Text;
			}

			/**
			 * Only getters exist; getBoundary returns the stored array itself, so changes a caller
			 * makes to it show up in this object.
			 */
			public static class Text {
				/**
				 * 文字内容
				 */
				private String Content;

				/**
				 * 文字范围
				 */
				private float[] Boundary;

				public String getContent() {
					return Content;
				}

				public float[] getBoundary() {
					return Boundary;
				}
			}

		}
	}

	/**
	 * Named "dom.MakeTemplate"; Data is a sibling nested class used as the element type of
	 * Input.Datas, not nested inside Input.
	 */
	public static class MakeTemplate extends MixNameOperate<MakeTemplate.Input,Boolean> {
		MakeTemplate() {
			super(ROOT);
		}

		/**
		 * 设置模板
		 */
		public static class Input {
			/**
			 * 输入文件路径（必选参数，图片可设置多个）
			 */
			private String DestFilePath;
			/**
			 * 要插入的内容，合适文件的格式，比如专用版式文件，全局交互版式文件可以写ofd等（Datas和Map有可空，文本有DataFrom）
			 */
			private List<Data> Datas;
			/**
			 * key：字段名称
			 * value：字段类型
			 */
			private LinkedHashMap<String,Integer> Map;

			public void setDestFilePath(String destFilePath) {
				DestFilePath = destFilePath;
			}

			public void setDatas(List<Data> datas) {
				Datas = datas;
			}

			public void setMap(LinkedHashMap<String,Integer> map) {
				// A LinkedHashMap keeps insertion order, so Gson writes the field entries in the
				// order they were put.
				Map = map;
			}
		}

		public static class Data {
			/**
			 * 文件路径（字段类型对应的文件路径）（必选参数，图片可设置多个）
			 */
			private String FilePath;
			/**
			 * 内容类型，0：文字，2：图片（必选参数）
			 */
			private String FileType;
			/**
			 * 将图片的部分区域作为模板
			 * 截取区域(可选参数，暂只支持矩形，为空时为样例文件大小：宽度)
			 */
			private Float Width;
			/**
			 * 将图片的部分区域作为模板
			 * 截取区域(可选参数，暂只支持矩形，为空时为样例文件大小：高度)
			 */
			private Float Height;

			public void setFilePath(String filePath) {
				FilePath = filePath;
			}

			public void setFileType(String fileType) {
				FileType = fileType;
			}

			public void setWidth(Float width) {
				Width = width;
			}

			public void setHeight(Float height) {
				Height = height;
			}
		}
	}

}
