// Part of the shop server stand-in: its calls are registered here.
package shopserver;

class UserCalls {
    static void register(ShopServer server) {
    }
}
