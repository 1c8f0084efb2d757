package cc.melvilor.mirage.starter.banner;

/**
 * 终端ansi元素
 */
public interface AnsiElement {

	/**
	 * 返回该元素的文本表示
	 */
	@Override
	String toString();

}
