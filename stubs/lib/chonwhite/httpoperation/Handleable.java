// Stand-in for the chonwhite operation library (not served by any registry): turns the body of an
// HTTP 200 reply into a HandledResult. Implementations need a public no-argument constructor.
package chonwhite.httpoperation;

public interface Handleable {
	HandledResult handle(String content) throws Exception;
}
