package BriroLor;

/*private*/ class DefaultRsbHandler
extends RsbHandlerBase
{
}
